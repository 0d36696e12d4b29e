title=Mobile 951
codebase=http://game.invalid/
server_version=951
cachedir=mobile951
param=3=game.invalid
param=10=1
param=16=.game.invalid
param=29=0
param=35=http://game.invalid/
param=37=game.invalid
param=41=43594
param=42=43594
param=49=game.invalid
