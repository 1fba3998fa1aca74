#!/usr/bin/env bash
# Stand-in for the channel's stream server, which can't be had: makes an AES-128 HLS stream from
# bytes it generates and serves it on 127.0.0.1 (python3's http.server).
#   stubs/hls-stream-server.sh [port] [folder]      (defaults: 8089 and a new temporary folder)
# The folder gets master.m3u8 (two profiles, 800 and 2400 kbit/s), low/ and high/ media playlists
# with #EXT-X-KEY and an IV, three segments each encrypted with openssl, the key file stream.key,
# and plain.bin, the plaintext of all segments in order.
set -euo pipefail
port=${1:-8089}
dir=${2:-$(mktemp -d)}
mkdir -p "$dir/low" "$dir/high"
cd "$dir"
openssl rand 16 > stream.key
key=$(od -An -tx1 stream.key | tr -d ' \n')
iv=$(openssl rand -hex 16)
: > plain.bin
for i in 0 1 2; do
  openssl rand $((150000 + 1000 * i)) > "seg$i.bin"
  cat "seg$i.bin" >> plain.bin
done
for profile in low high; do
  printf '#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n' > "$profile/index.m3u8"
  printf '#EXT-X-KEY:METHOD=AES-128,URI="../stream.key",IV=0x%s\n' "$iv" >> "$profile/index.m3u8"
  for i in 0 1 2; do
    openssl enc -aes-128-cbc -K "$key" -iv "$iv" -in "seg$i.bin" -out "$profile/seg$i.ts"
    printf '#EXTINF:4.0,\nseg%s.ts\n' "$i" >> "$profile/index.m3u8"
  done
  echo '#EXT-X-ENDLIST' >> "$profile/index.m3u8"
done
rm seg?.bin
printf '#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2400000\nhigh/index.m3u8\n' > master.m3u8
echo "plaintext of all segments: $(wc -c < plain.bin) bytes, sha256 $(sha256sum plain.bin | cut -d' ' -f1)"
echo "channel URL: http://127.0.0.1:$port/master.m3u8"
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory "$dir"
