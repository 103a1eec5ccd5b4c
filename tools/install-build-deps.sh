#!/usr/bin/env bash
# Debian packages the build needs: Maven, aapt (resource compiler) and
# android-framework-res (/usr/share/android-framework-res/framework-res.apk, the -I for aapt).
set -euo pipefail
if ! command -v mvn >/dev/null || ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends maven aapt android-framework-res
fi
