#!/usr/bin/env python3
"""Stand-in for the two servers the app calls, which can't be had here:
  POST /dis_cgi.fcg  (http://discover.example:80) cloud discovery and update check: JSON in, raw gzip JSON out;
  POST /wy_log.fcg   (http://report.example:80)   usage statistics: JSON in, plain JSON {"rsp_header":{"ret":0}} out;
  GET  /<apk name>   the update APK named by the update answer, with Range support.
Discovery keeps a node table keyed by ap_mac (node = local_mac). Statistics reports are appended, one JSON
request a line, to the --reports file. Run as root for port 80:
  python3 stubs/cloud_server.py --apk app.apk --latest-ver 11 --ver-name 1.1.0 --reports reports.jsonl
"""
import argparse, gzip, hashlib, json, os, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

p = argparse.ArgumentParser()
p.add_argument('--bind', default='127.0.0.1')
p.add_argument('--port', type=int, default=80)
p.add_argument('--host', default='discover.example', help='host name in the APK url')
p.add_argument('--apk', help='the APK file served as the latest version')
p.add_argument('--latest-ver', type=int, default=0)
p.add_argument('--ver-name', default='')
p.add_argument('--update-type', type=int, default=1, help='update_type when local_ver < latest-ver')
p.add_argument('--app-info', default='')
p.add_argument('--echo', type=int, default=60, help='echo_interval (s)')
p.add_argument('--getlist', type=int, default=600, help='getlist_interval (s)')
p.add_argument('--reports', default='reports.jsonl')
opt = p.parse_args()

nodes = {}  # ap_mac -> {local_mac: node}
lock = threading.Lock()


def md5(path):
    with open(path, 'rb') as f:
        return hashlib.md5(f.read()).hexdigest()


def discover(cmd, body):
    ap, mac = body.get('ap_mac'), body.get('local_mac')
    with lock:
        if cmd == 'DIS_GET_CONFIG':
            return {'echo_interval': opt.echo, 'getlist_interval': opt.getlist}
        if cmd == 'DIS_UP_NODE':
            nodes.setdefault(ap, {})[mac] = {k: body.get(k) for k in
                                            ('local_mac', 'local_ip', 'local_name', 'invisible', 'dev_type')}
            return {}
        if cmd == 'DIS_DEL_NODE':
            nodes.get(ap, {}).pop(mac, None)
            return {}
        if cmd == 'DIS_GET_LIST':
            others = [n for m, n in nodes.get(ap, {}).items() if m != mac]
            return {'node_list': others} if others else {}  # an empty list is left out
    if cmd == 'DIS_CHECK_UPDATE':
        if not opt.apk or body.get('local_ver', 0) >= opt.latest_ver:
            return {'latest_ver': opt.latest_ver, 'ver_name': opt.ver_name, 'update_type': 0, 'app_info': opt.app_info}
        name = os.path.basename(opt.apk)
        return {'latest_ver': opt.latest_ver, 'ver_name': opt.ver_name, 'update_type': opt.update_type,
                'url': 'http://%s:%d/%s' % (opt.host, opt.port, name), 'app_name': name,
                'app_size': os.path.getsize(opt.apk), 'app_md5': md5(opt.apk), 'app_info': opt.app_info}
    return None


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, data, extra=()):
        self.send_response(code)
        for k, v in extra:
            self.send_header(k, v)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        req = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        head = req.get('req_header') or {}
        if self.path == '/wy_log.fcg':
            with lock, open(opt.reports, 'a') as f:
                f.write(json.dumps(req) + '\n')
            return self.reply(200, b'{"rsp_header":{"ret":0}}')
        if self.path != '/dis_cgi.fcg':
            return self.reply(404, b'')
        cmd = head.get('cmd')
        body = discover(cmd, req.get('req_body') or {})
        rsp = {'rsp_header': {'ret': 0 if body is not None else 1, 'cmd': cmd, 'msg_seq': head.get('msg_seq', 0)},
               'rsp_body': body or {}}
        print(cmd, json.dumps(req.get('req_body')), '->', json.dumps(body), flush=True)
        self.reply(200, gzip.compress(json.dumps(rsp).encode()))

    def do_GET(self):
        if not opt.apk or self.path != '/' + os.path.basename(opt.apk):
            return self.reply(404, b'')
        with open(opt.apk, 'rb') as f:
            data = f.read()
        rng = self.headers.get('Range', '')
        if rng.startswith('bytes='):
            a, _, b = rng[6:].partition('-')
            start, end = int(a or 0), int(b) if b else len(data) - 1
            return self.reply(206, data[start:end + 1], [('Content-Range', 'bytes %d-%d/%d' % (start, end, len(data)))])
        self.reply(200, data)

    def log_message(self, *args):
        pass


server = ThreadingHTTPServer((opt.bind, opt.port), Handler)
print('listening on %s:%d' % (opt.bind, opt.port), flush=True)
server.serve_forever()
