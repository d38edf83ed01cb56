#!/usr/bin/env bash
# System packages the build needs: aapt (makes R.java and the resource apk) and the framework
# resources it links against. Run as root (CI and the dev machines are).
set -e
if command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
    exit 0
fi
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends aapt android-framework-res
