# Unpacks the classes of the library AARs and makes R and the resource APK with aapt.
set -e
mkdir -p target/gen && cd target
u() { unzip -qo "$R/$1.aar" -d $2; unzip -qo $2/classes.jar -d $3; }
R=$1
u me/dm7/barcodescanner/core/1.9.8/core-1.9.8 core classes
u me/dm7/barcodescanner/zxing/1.9.8/zxing-1.9.8 zxing classes
u androidx/test/monitor/1.8.0/monitor-1.8.0 monitor test-classes
aapt package -f -m -J gen -F app.apk -M ../src/main/AndroidManifest.xml -S ../src/main/res -S core/res \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay --extra-packages me.dm7.barcodescanner.core
