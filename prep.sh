# Unpacks the AARs, links their and the app's resources into target/res.apk, compiles their R.
set -e
cd target
mkdir -p gen
for a in dependency/*.aar; do
  unzip -qo $a -d $a.d
  unzip -qo $a.d/classes.jar -d classes
  [ -d $a.d/res ] && S="$S -S $a.d/res" && P="$P:$(grep -o 'package="[^"]*' $a.d/AndroidManifest.xml | cut -c10-)"
done
sed -i 's/<id /<item type="id" /;/android:lStar/d' dependency/*/res/values*/*.xml
aapt package -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -F res.apk -J gen --extra-packages ${P#:}
rm gen/com/drarinix/cbzconverter/R.java
javac -d classes $(find gen -name R.java)
