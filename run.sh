#!/bin/bash
# Starts Debian's Eclipse 4.26 IDE with the coverage plug-in installed (build it first: mvn -q package).
#   ./run.sh [workspace folder]   the IDE, on $DISPLAY or, without one, on an Xvfb of its own
#   ./run.sh test                 the tests, in the IDE, from the test fragment; exits non-zero when one fails
# env: ECLIPSE_WORK (default target/eclipse): the configuration, the log and the test workspace
set -eu
cd "$(dirname "$0")"
JAR=$(ls target/com.lanvotro.eclipse.coverage-*.jar | grep -v -- -tests.jar)
D=$(mkdir -p "${ECLIPSE_WORK:-target/eclipse}" && cd "${ECLIPSE_WORK:-target/eclipse}" && pwd) P=/usr/lib/eclipse/plugins J=/usr/share/java
MODE=${1:-} WS=${1:-$D/workspace} ARGS=()
# wrap NAME HEADERS JAR...: a folder bundle whose Bundle-ClassPath points at plain (non-OSGi) Debian jars
wrap() { local d=$D/wrap/$1 h=$2; shift 2; mkdir -p $d/META-INF; printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n%s\nBundle-ClassPath: %s\n' \
  "$h" "$(printf 'external:%s,' "$@" | sed 's/,$//')" > $d/META-INF/MANIFEST.MF; echo $d; }
W1=$(wrap cmpn "Bundle-SymbolicName: org.osgi.service.prefs
Bundle-Version: 1.1.1
Export-Package: org.osgi.service.prefs;version=1.1.1,org.osgi.service.event;version=1.4,org.osgi.service.cm;version=1.6,org.osgi.util.promise;version=1.1,org.osgi.util.function;version=1.1" $J/osgi.cmpn.jar)
W2=$(wrap bc "Bundle-SymbolicName: bouncycastle.debian
Bundle-Version: 1.72.0
Export-Package: $(for j in bcprov bcpg; do unzip -Z1 $J/$j.jar '*.class'; done | sed -n 's|/[^/]*$||p' | sort -u | tr / . | sed 's/$/;version=1.72.0/' | paste -sd,)" $J/bcprov.jar $J/bcpg.jar)
# Debian's SWT 4.26 jar still says Bundle-Version 3.114.100; jface.text wants [3.117,4)
W3=$(wrap swt "$(unzip -p $J/org.eclipse.swt.jar META-INF/MANIFEST.MF | grep -vE '^\s*$|^Manifest-Version|^Bundle-ManifestVersion' | sed 's/^Bundle-Version: .*/Bundle-Version: 3.122.0/')" $J/org.eclipse.swt.jar)
# Debian's jdt.debug jar names a nested jdimodel.jar on its Bundle-ClassPath but holds its classes at the top
W4=$(wrap jdtdebug "$(unzip -p $P/org.eclipse.jdt.debug_*.jar META-INF/MANIFEST.MF | grep -vE '^\s*$|^Manifest-Version|^Bundle-ManifestVersion|^Bundle-ClassPath')" $P/org.eclipse.jdt.debug_*.jar)
unzip -qo $P/org.eclipse.jdt.debug_*.jar plugin.xml plugin.properties -d $W4
B="$(ls $P/*.jar | grep -vE '/org\.eclipse\.(osgi_|equinox\.launcher_|osgi\.services_|e4\.ui\.swt\.gtk_|jdt\.debug_)') $W1 $W2 $W3 $W4 $(printf "$J/%s " \
  icu4j.jar atinject-jsr330-api.jar geronimo-annotation-1.3-spec.jar org.apache.felix.scr.jar batik-css.jar batik-util.jar batik-i18n.jar \
  batik-gui-util.jar sac.jar commons-jxpath.jar servlet-api.jar xz.jar jna.jar jna-platform.jar junit.jar) $PWD/$JAR"
if [ "$MODE" = test ]; then
  B="$B $PWD/${JAR%.jar}-tests.jar" WS=$D/test-workspace
  rm -rf $WS; ARGS=(-application com.lanvotro.eclipse.coverage.testapp)
fi
L=""; for b in $B; do
  case $b in *equinox.common_*|*felix.scr*|*equinox.event_*) s=@2:start;; *core.runtime_*) s=@start;; *) s=;; esac
  L="$L,reference:file:$b$s"; done
rm -rf $D/cfg; mkdir -p $D/cfg
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "${L#,}" > $D/cfg/config.ini
if [ -z "${DISPLAY:-}" ]; then
  rm -f $D/xdisplay; Xvfb -displayfd 3 -screen 0 1280x960x24 -nolisten tcp 3>$D/xdisplay 2>/dev/null & XPID=$!
  trap 'kill $XPID 2>/dev/null' EXIT
  while [ ! -s $D/xdisplay ]; do sleep 0.2; done; export DISPLAY=:$(cat $D/xdisplay)
fi
export NO_AT_BRIDGE=1
java -jar $P/org.eclipse.equinox.launcher_*.jar -install /usr/lib/eclipse -configuration $D/cfg -data "$WS" -consoleLog \
  ${ARGS[@]+"${ARGS[@]}"} 2>&1 | tee $D/eclipse.log
exit ${PIPESTATUS[0]}
