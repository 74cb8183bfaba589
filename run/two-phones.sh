#!/bin/bash
# Two phones on one Wi-Fi (README "Two phones"): two instances of the app, each in its own JVM under
# Robolectric (PhoneRun) inside its own network namespace, the namespaces joined by a veth pair.
# Run as root from the project root. Commands come from the files named as arguments, else from stdin,
# one a line ('#' starts a comment):
#   A|B <command>   to phone A or B (PhoneRun: await, click, type, back, drag, make, pick, shot, sleep, exit);
#                   the script waits for the phone's "ok"/"FAIL" before the next line
#   A|B start       start that phone again after it exited
#   A|B sh <cmd>    run a shell command inside that phone's namespace
# Exits 1 if any command failed. Logs: $WT_DIR/<name>.log, phone storage: $WT_DIR/<name>/ (WT_DIR: target/two-phones).
# Environment (defaults): WT_NS_A/B (wtA/wtB), WT_IP_A/B (10.77.0.1/10.77.0.2), WT_NAME_A/B (Alpha/Bravo),
# WT_RATE (4mbit: each side's sending rate, "" for none), WT_JAVA_OPTS (extra JVM options), WT_CP (class
# path; else Maven builds it), WT_SETUP (a command run once the namespaces are up, with WT_NS_A/B and
# WT_IP_A/B exported).
set -u
cd "$(dirname "$0")/.."
export WT_NS_A=${WT_NS_A:-wtA} WT_NS_B=${WT_NS_B:-wtB} WT_IP_A=${WT_IP_A:-10.77.0.1} WT_IP_B=${WT_IP_B:-10.77.0.2}
NAME_A=${WT_NAME_A:-Alpha} NAME_B=${WT_NAME_B:-Bravo}
MAC_A=02:77:00:00:00:01 MAC_B=02:77:00:00:00:02 RATE=${WT_RATE-4mbit}
DIR=${WT_DIR:-target/two-phones}
CP=${WT_CP:-}
if [ -z "$CP" ]; then
    mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/wt.classpath -Dmdep.includeScope=test || exit 1
    CP=target/test-classes:target/classes:$(cat target/wt.classpath):target/aar/monitor/classes.jar
fi
rm -rf "$DIR" && mkdir -p "$DIR"

PIDS="" MADE=""
cleanup() {
    for p in $PIDS; do kill "$p" 2>/dev/null; done
    for ns in $MADE; do ip netns del "$ns"; done
}
trap cleanup EXIT

# The recipe of GUIDE.md: a veth pair between two namespaces, multicast routed onto it.
for ns in "$WT_NS_A" "$WT_NS_B"; do
    ip netns add "$ns" || exit 1
    MADE="$MADE $ns"
done
ip link add "v$WT_NS_A" type veth peer name "v$WT_NS_B"
for x in A B; do
    eval "ns=\$WT_NS_$x ip=\$WT_IP_$x"
    ip link set "v$ns" netns "$ns"
    ip -n "$ns" addr add "$ip/24" dev "v$ns"
    ip -n "$ns" link set "v$ns" up
    ip -n "$ns" link set lo up
    ip -n "$ns" route add 239.0.0.0/8 dev "v$ns"
    # a phone's Wi-Fi is not instant: each side sends at WT_RATE
    [ -z "$RATE" ] || ip netns exec "$ns" tc qdisc add dev "v$ns" root tbf rate "$RATE" burst 32kb latency 400ms || exit 1
done
[ -n "${WT_SETUP:-}" ] && { sh -c "$WT_SETUP" || exit 1; }

declare -A PID ACKS FD=([A]=7 [B]=8)
# Starts phone x from the app's start; its answer to "launch" is awaited with ack.
start() {
    local x=$1 ns ip name mac
    eval "ns=\$WT_NS_$x ip=\$WT_IP_$x name=\$NAME_$x mac=\$MAC_$x"
    rm -f "$DIR/$x.in" && mkfifo "$DIR/$x.in"
    ip netns exec "$ns" java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=src/test/resources/hosts \
        ${WT_JAVA_OPTS:-} -Dwt.name="$name" -Dwt.ip="$ip" -Dwt.mac="$mac" -Dwt.storage="$DIR/$name" \
        -cp "$CP" org.junit.runner.JUnitCore com.qq.wifi_transfer.PhoneRun <"$DIR/$x.in" >>"$DIR/$name.log" 2>&1 &
    PID[$x]=$!
    PIDS="$PIDS $!"
    eval "exec ${FD[$x]}>\"$DIR/$x.in\""
    ACKS[$x]=$(( ${ACKS[$x]:-0} + 1 ))
}

# Waits for the phone's answer to its last command; false on FAIL or when the phone died.
ack() {
    local x=$1 name log
    eval "name=\$NAME_$x"
    log="$DIR/$name.log"
    while [ "$(grep -c -E "^\[$name\] (ok|FAIL) " "$log")" -lt "${ACKS[$x]}" ]; do
        kill -0 "${PID[$x]}" 2>/dev/null || { echo "[$name] died"; return 1; }
        sleep 0.2
    done
    grep -E "^\[$name\] (ok|FAIL) " "$log" | tail -n 1 | grep -q "^\[$name\] ok "
}

# Sends one command to phone x and waits for its answer.
send() {
    local x=$1
    echo "$2" >&"${FD[$x]}"
    ACKS[$x]=$(( ${ACKS[$x]} + 1 ))
    ack "$x" || return 1
    [ "$2" != exit ] || wait "${PID[$x]}"
}

touch "$DIR/$NAME_A.log" "$DIR/$NAME_B.log"
tail --pid=$$ -q -n 0 -F "$DIR/$NAME_A.log" "$DIR/$NAME_B.log" 2>/dev/null | grep --line-buffered '^\[' | grep --line-buffered -v '^\[Robolectric\]' &
start A && start B && ack A && ack B || exit 1
while IFS= read -r line; do
    line=${line%%#*}
    [ -n "${line// /}" ] || continue
    x=${line%% *} cmd=${line#* }
    case "$x" in A|B) ;; *) echo "bad line: $line"; exit 1 ;; esac
    case "$cmd" in
        start) start "$x" && ack "$x" ;;
        "sh "*) eval "ip netns exec \"\$WT_NS_$x\" sh -c \"\${cmd#sh }\"" && echo "[$x] ok $cmd" ;;
        *) send "$x" "$cmd" ;;
    esac || { echo "failed: $line (logs: $DIR/)"; exit 1; }
done < <(cat "$@")
for x in A B; do
    if kill -0 "${PID[$x]}" 2>/dev/null; then send "$x" exit; fi
done
exit 0
