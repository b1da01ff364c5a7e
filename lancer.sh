#!/bin/sh
# Starts the stand-in blog host from stubs/ on a loopback port, then the program pointed at it
# through the JVM's proxy setting, and stops the stand-in when the program ends.
# Build first with the README's test command. PORT=N picks another port.
ICI=$(cd "$(dirname "$0")" && pwd)
PORT=${PORT:-18080}
java "$ICI/stubs/HebergeurBlogs.java" "$PORT" "$ICI/stubs/blogs" &
HOTE=$!
trap 'kill $HOTE' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -jar "$ICI/target/telechargeur-photos.jar"
