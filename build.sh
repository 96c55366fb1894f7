#!/bin/bash
# Installs and starts what the tests need (see the README), then builds and tests everything.
set -e
need=""
for p in xvfb xdotool libgtk-3-0 cups cups-bsd; do
	dpkg -s $p >/dev/null 2>&1 || need="$need $p"
done
if [ -n "$need" ]; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q $need
fi
# Sockets and locks may be left over from a machine that stopped: only an answer counts.
lpstat -r | grep -q not && cupsd
for i in $(seq 20); do
	lpstat -p VELA >/dev/null 2>&1 || lpadmin -p VELA -E -v file:///dev/null && break
	sleep 0.5
done
if [ -z "$DISPLAY" ]; then
	export DISPLAY=:99
	xdotool getdisplaygeometry >/dev/null 2>&1 || (rm -f /tmp/.X99-lock /tmp/.X11-unix/X99
		Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &)
	for i in $(seq 50); do xdotool getdisplaygeometry >/dev/null 2>&1 && break; sleep 0.2; done
	xdotool getdisplaygeometry >/dev/null
fi
mvn -B install "$@"
