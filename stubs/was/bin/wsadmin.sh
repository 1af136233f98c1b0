#!/bin/sh
# Stand-in for WebSphere's wsadmin tool: prints the script and the arguments it was given, fails
# when the -f script does not exist, and exits 0 otherwise. Use it with -Dwas.home=stubs/was.
script=
prev=
for arg in "$@"; do
  [ "$prev" = "-f" ] && script=$arg
  prev=$arg
done
echo "wsadmin stand-in: script $script"
echo "wsadmin stand-in: arguments $*"
if [ ! -f "$script" ]; then
  echo "wsadmin stand-in: script $script does not exist" >&2
  exit 1
fi
exit 0
