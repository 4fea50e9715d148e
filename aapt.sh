# Unpacks the AARs that Maven resolved, makes R with Debian's aapt and writes each library's R.
A=target/aar; G=target/generated-sources/r; rm -rf $A $G; mkdir -p $A $G target/classes; i=100
for f in $(tr : ' ' < target/aars.txt); do i=$((i+1)); d=$A/$i-$(basename $f .aar); mkdir $d; unzip -qo $f -d $d; done
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' $A/*/res/values*/*.xml
find $A/*/res -path '*/values*' -prune -o -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
S=; for d in $A/*; do
  [ -d $d/res ] && S="$S -S $d/res"
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d target/classes; done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $G --output-text-symbols target -F target/resources.ap_
for d in $A/*; do
  [ -s $d/R.txt ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); o=$G/$(echo $p | tr . /); mkdir -p $o
  sort -s -k2,2 $d/R.txt | awk -v p=$p 'BEGIN { print "package " p "; public final class R {" }
    NR == FNR { k = $2 " " $3; $1 = $2 = $3 = ""; v[k] = $0; next }
    ($2 " " $3) in v { if ($2 != t) { if (t) print "}"; t = $2; print "public static final class " t " {" }
                       print "public static final " $1 " " $3 " =" v[$2 " " $3] ";" }
    END { if (t) print "}"; print "}" }' target/R.txt - > $o/R.java
done
