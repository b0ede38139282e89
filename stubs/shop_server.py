#!/usr/bin/env python3
# Stand-in for the shop's server and its push channel (Centrifugo) server,
# used for tests and the README's start command; not part of the app.
#
# One HTTPS listener (host m.store.example) serving the shop's JSON API, a few
# /stub/... helpers for tests, and Centrifugo's protobuf websocket protocol at
# /connection/websocket.  Python 3 standard library only.
#
# Usage: shop_server.py [--port 443] [--cert cert.pem] [--key key.pem] [--data clients.json]
import argparse, base64, hashlib, hmac, json, os, random, select, socket, ssl
import sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
PENDING_TTL = 10.0  # seconds a publication without subscriber is kept
PING_EVERY = 60  # seconds between server pings (the client allows ping=600 + 10 s)
DENIED = {"access": False, "message": "Ошибка доступа"}

lock = threading.RLock()  # guards everything in `state` and `subs`/`pending`
state = {}
data_path = os.path.join(HERE, "clients.json")

def reset_state():
    with open(data_path, encoding="utf-8") as f:
        data = json.load(f)
    with lock:
        state.clear()
        state.update(secret=data["secret_key"], jwt_secret=data["centrifugo_secret"],
                     clients=data["clients"], inbox={}, devices={}, deliveries=[], down=False)
        pending.clear()

def md5(value):
    return hashlib.md5((state["secret"] + str(value)).encode("utf-8")).hexdigest()

def norm_phone(phone):
    return "".join(c for c in str(phone or "") if c.isdigit())[-10:]

def find_entry(phone):
    return next((c for c in state["clients"] if norm_phone(c.get("phone")) == norm_phone(phone)),
                None)

def client_fields(c):
    return {"user_id": c["user_id"], "firstname": c.get("firstname", ""),
            "secondName": c.get("secondName", ""), "lastname": c.get("lastname", ""),
            "phone": "+7" + norm_phone(c["phone"]), "email": c.get("email", "")}

def issue_code(phone):
    state["inbox"][norm_phone(phone)] = "%04d" % random.randint(0, 9999)

def later(seconds, fn, *args):
    threading.Timer(seconds, fn, args).start()

# ---------------------------------------------------------------- shop API

def api_login(req):
    phone = req.get("phone")
    if req.get("hash") != md5(phone):
        return 200, dict(DENIED, wait_centrifuge=False, new_client=False)
    app_id = str(req.get("app_id"))
    c = find_entry(phone)
    if c is None:
        return 200, {"access": True, "wait_centrifuge": False, "new_client": True}
    if c.get("blocked"):
        return 200, {"access": False, "message": c["blocked"], "wait_centrifuge": False,
                     "new_client": False}
    found = c.get("exists", True) is not False  # "exists": false only with "remote": true
    if found:
        issue_code(phone)
        state["devices"][app_id] = c
    if c.get("remote"):  # looked up elsewhere: the answer comes on the push channel
        answer = dict(check_client=True, **client_fields(c)) if found else {"check_client": False}
        later(0.5, publish, "exchange:CheckUserByPhone" + app_id, answer)
        return 200, {"access": True, "wait_centrifuge": True, "new_client": False}
    return 200, dict({"access": True, "wait_centrifuge": False, "new_client": False},
                     **client_fields(c))

def api_registration(req):
    phone = req.get("phone")
    if req.get("hash") != md5(phone) or len(norm_phone(phone)) != 10:
        return 200, DENIED
    old = find_entry(phone)
    if old is not None and old.get("exists", True) is not False:
        return 200, {"access": False, "message": "Клиент с таким номером уже есть"}
    ids = [int(c["user_id"]) for c in state["clients"] if str(c.get("user_id", "")).isdigit()]
    c = {"user_id": str(max(ids + [1000]) + 1), "firstname": req.get("name") or "",
         "secondName": "", "lastname": req.get("surname") or "", "phone": norm_phone(phone),
         "email": "", "bonuses": [], "cards": []}
    if old is not None:
        state["clients"].remove(old)
    state["clients"].append(c)
    state["devices"][str(req.get("app_id"))] = c
    issue_code(phone)
    return 200, {"access": True, "user_id": c["user_id"]}

def api_sms(req):
    phone = req.get("phone")
    ok = (req.get("hash") == md5(phone) and req.get("code") is not None
          and str(req.get("code")) == state["inbox"].get(norm_phone(phone)))
    return 200, {"access": bool(ok)}

def api_bonuses(req):
    device = str(req.get("device_id"))
    if req.get("hash") != md5(device):
        return 403, DENIED
    c = state["devices"].get(device)
    if c is None:
        return 403, {"access": False, "message": "Устройство не зарегистрировано"}
    body = {"bonuses": [{"type": b["type"], "bonuses": b["bonuses"]} for b in c["bonuses"]],
            "cards": [{"code": k["code"]} for k in c["cards"]]}
    later(0.3, publish, "exchange:getBonusBalance" + c["user_id"], body)
    return 200, {"access": True}

def api_complete(req):
    mid = req.get("message_id")
    if mid is None or req.get("hash") != md5(mid):
        return 403, DENIED
    state["deliveries"].append(str(mid))
    return 200, {"access": True}

POSTS = {"/access/login": api_login, "/access/registration": api_registration,
         "/access/sms": api_sms, "/bonus/bonuses": api_bonuses,
         "/messaging/complete": api_complete,
         "/stub/publish": lambda req: (publish(str(req.get("channel")), req.get("data")),
                                       (200, {"ok": True}))[1],
         "/stub/reset": lambda req: (reset_state(), (200, {"ok": True}))[1],
         # {"down": true} makes the shop's endpoints answer 503 until {"down": false}
         "/stub/down": lambda req: (state.update(down=bool(req.get("down"))), (200, {"ok": True}))[1]}

# ---------------------------------------------------------------- protobuf

def pb_varint(n):
    out = bytearray()
    while n > 0x7F:
        out.append(n & 0x7F | 0x80)
        n >>= 7
    return bytes(out + bytes([n]))

def pb_read_varint(buf, pos):
    result = shift = 0
    while True:
        if pos >= len(buf):
            raise ValueError("truncated varint")
        result, pos, shift = result | (buf[pos] & 0x7F) << shift, pos + 1, shift + 7
        if not buf[pos - 1] & 0x80:
            return result, pos

def pb_parse(buf):
    """Returns {field_number: [values]}; varints as int, length-delimited as bytes."""
    fields, pos = {}, 0
    while pos < len(buf):
        key, pos = pb_read_varint(buf, pos)
        num, wt = key >> 3, key & 7
        if wt == 0:
            val, pos = pb_read_varint(buf, pos)
        elif wt in (1, 2, 5):
            n, pos = (8, pos) if wt == 1 else (4, pos) if wt == 5 else pb_read_varint(buf, pos)
            val, pos = bytes(buf[pos:pos + n]), pos + n
        else:
            raise ValueError("bad wire type %d" % wt)
        fields.setdefault(num, []).append(val)
    return fields

def pb_bytes(num, b):
    b = b.encode("utf-8") if isinstance(b, str) else b
    return pb_varint(num << 3 | 2) + pb_varint(len(b)) + b

def pb_uint(num, v):
    return pb_varint(num << 3) + pb_varint(v) if v else b""

def delimited(msg):
    return pb_varint(len(msg)) + msg

def channel_of(request):  # field 1 (string) of a Subscribe/Unsubscribe/ConnectRequest
    return pb_parse(request).get(1, [b""])[0].decode("utf-8", "replace")

# ---------------------------------------------------------------- push channel

subs = {}     # channel -> set of WsConn
pending = {}  # channel -> (time, reply bytes) for publications nobody got yet
conns = set()  # open WsConn

def pinger():  # like Centrifugo: an empty Reply as ping (ConnectResult says ping=600 s)
    while True:
        time.sleep(PING_EVERY)
        with lock:
            targets = list(conns)
        for conn in targets:
            conn.send_frame(0x2, delimited(b""))

def push_reply(channel, data):
    payload = json.dumps(data, ensure_ascii=False, separators=(",", ":")).encode("utf-8")
    return pb_bytes(4, pb_bytes(2, channel) + pb_bytes(4, pb_bytes(4, payload)))

def publish(channel, data):
    reply = push_reply(channel, data)
    with lock:
        now = time.time()
        for ch in [ch for ch, (t, _) in pending.items() if now - t > PENDING_TTL]:
            del pending[ch]
        targets = list(subs.get(channel, ()))
        if not targets:
            pending[channel] = (now, reply)
    for conn in targets:
        conn.send_replies([reply])

def jwt_ok(token):
    try:
        head, body, sig = token.split(".")
        pad = lambda s: s + "=" * (-len(s) % 4)
        if json.loads(base64.urlsafe_b64decode(pad(head))).get("alg") != "HS256":
            return False
        want = hmac.new(state["jwt_secret"].encode(), (head + "." + body).encode(),
                        hashlib.sha256).digest()
        if not hmac.compare_digest(want, base64.urlsafe_b64decode(pad(sig))):
            return False
        exp = json.loads(base64.urlsafe_b64decode(pad(body))).get("exp")
        return exp is None or exp > time.time()
    except Exception:
        return False

class WsConn:
    """One websocket connection. All TLS reads and writes happen under self.wlock
    (an SSL object must not be used by two threads at once)."""

    def __init__(self, sock):
        self.sock, self.wlock, self.buf, self.closed = sock, threading.Lock(), bytearray(), False
        self.channels = set()
        sock.settimeout(1.0)
        with lock:
            conns.add(self)

    def send_frame(self, opcode, payload):
        n = len(payload)
        size = bytes([n]) if n < 126 else (bytes([126]) + n.to_bytes(2, "big") if n < 65536
                                           else bytes([127]) + n.to_bytes(8, "big"))
        head = bytes([0x80 | opcode]) + size
        with self.wlock:
            if self.closed:
                return
            try:
                self.sock.sendall(head + payload)
            except OSError:
                self.closed = True

    def send_replies(self, replies):
        self.send_frame(0x2, b"".join(delimited(r) for r in replies))

    def need(self, n):
        while len(self.buf) < n:
            if not (self.sock.pending() or select.select([self.sock], [], [], 0.5)[0]):
                if self.closed:
                    raise EOFError
                continue
            with self.wlock:
                try:
                    chunk = self.sock.recv(65536)
                except (socket.timeout, ssl.SSLWantReadError):
                    continue
            if not chunk:
                raise EOFError
            self.buf += chunk
        out = bytes(self.buf[:n])
        del self.buf[:n]
        return out

    def read_frame(self):
        b0, b1 = self.need(2)
        n = b1 & 0x7F
        if n == 126:
            n = int.from_bytes(self.need(2), "big")
        elif n == 127:
            n = int.from_bytes(self.need(8), "big")
        mask = self.need(4) if b1 & 0x80 else b"\0\0\0\0"
        return b0 & 0x80, b0 & 0x0F, bytes(b ^ mask[i & 3] for i, b in enumerate(self.need(n)))

    def run(self):
        message, msg_op = bytearray(), 0
        try:
            while not self.closed:
                fin, op, data = self.read_frame()
                if op == 0x8:  # close: answer with close
                    self.send_frame(0x8, data[:2])
                    break
                if op in (0x9, 0xA):  # ping gets pong; pong is ignored
                    if op == 0x9:
                        self.send_frame(0xA, data)
                    continue
                if op != 0:
                    message, msg_op = bytearray(), op
                message += data
                if fin:
                    if msg_op == 0x2:
                        self.handle(bytes(message))
                    message = bytearray()
        except (EOFError, OSError, ValueError):
            pass
        finally:
            self.closed = True
            with lock:
                conns.discard(self)
                for ch in self.channels:
                    subs.get(ch, set()).discard(self)

    def handle(self, frame):
        pos, replies = 0, []
        while pos < len(frame):
            n, pos = pb_read_varint(frame, pos)
            cmd = pb_parse(frame[pos:pos + n])
            pos += n
            cid = cmd.get(1, [0])[0]
            rid = pb_uint(1, cid)
            if 4 in cmd:  # connect
                if jwt_ok(channel_of(cmd[4][0])):  # ConnectRequest.token is field 1 too
                    res = pb_bytes(1, str(uuid.uuid4())) + pb_bytes(2, "stub") + pb_uint(7, 600)
                    replies.append(rid + pb_bytes(5, res))
                else:
                    error = pb_uint(1, 3500) + pb_bytes(2, "invalid token")
                    replies.append(rid + pb_bytes(2, error))
            elif 5 in cmd:  # subscribe
                channel = channel_of(cmd[5][0])
                replies.append(rid + pb_bytes(6, b""))
                with lock:  # reply goes out before any publication on the channel
                    subs.setdefault(channel, set()).add(self)
                    self.channels.add(channel)
                    t, held = pending.pop(channel, (0, None))
                    if held is not None and time.time() - t <= PENDING_TTL:
                        replies.append(held)
                    self.send_replies(replies)
                replies = []
            elif cid:  # anything else (unsubscribe=6, ...): empty result of the matching kind
                kinds = [k for k in cmd if k > 1]
                replies.append(rid + (pb_bytes(kinds[0] + 1, b"") if kinds else b""))
                if 6 in cmd:
                    with lock:
                        subs.get(channel_of(cmd[6][0]), set()).discard(self)
            # an empty command (id 0, nothing set) is a pong: ignore
        if replies:
            self.send_replies(replies)

# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "ShopStub/1"

    def send_json(self, code, obj):
        body = json.dumps(obj, ensure_ascii=False, separators=(",", ":")).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n else b""
        fn = POSTS.get(urlparse(self.path).path)
        if fn is None:
            return self.send_json(404, {"error": "not found"})
        try:
            req = json.loads(raw.decode("utf-8")) if raw.strip() else {}
            if not isinstance(req, dict):
                raise ValueError("not an object")
        except ValueError:
            return self.send_json(400, {"error": "bad json"})
        with lock:
            if state["down"] and not self.path.startswith("/stub/"):
                return self.send_json(503, {"error": "down"})
            code, obj = fn(req)
        self.send_json(code, obj)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/connection/websocket":
            return self.websocket()
        with lock:
            if url.path == "/stub/sms":
                phone = norm_phone(parse_qs(url.query).get("phone", [""])[0])
                code = state["inbox"].get(phone)
                if code is None:
                    return self.send_json(404, {"error": "no code for " + phone})
                return self.send_json(200, {"code": code})
            if url.path == "/stub/deliveries":
                return self.send_json(200, list(state["deliveries"]))
            if url.path == "/":
                return self.send_json(200, {"server": "shop stub"})
        self.send_json(404, {"error": "not found"})

    def websocket(self):
        key = self.headers.get("Sec-WebSocket-Key")
        if not key or "websocket" not in (self.headers.get("Upgrade") or "").lower():
            return self.send_json(400, {"error": "websocket upgrade expected"})
        accept = base64.b64encode(hashlib.sha1((key + WS_GUID).encode()).digest()).decode()
        self.send_response(101)
        self.send_header("Upgrade", "websocket")
        self.send_header("Connection", "Upgrade")
        self.send_header("Sec-WebSocket-Accept", accept)
        if "centrifuge-protobuf" in (self.headers.get("Sec-WebSocket-Protocol") or ""):
            self.send_header("Sec-WebSocket-Protocol", "centrifuge-protobuf")
        self.end_headers()  # no Sec-WebSocket-Extensions: permessage-deflate is declined
        self.close_connection = True
        WsConn(self.connection).run()

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt % args))

class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True

    def handle_error(self, request, client_address):
        sys.stderr.write("%s connection error from %s: %s\n"
                         % (time.strftime("%H:%M:%S"), client_address[0], sys.exc_info()[1]))

def main():
    global data_path
    stub_dir = os.environ.get("STUB_DIR", os.path.join(HERE, "..", "target", "stub"))
    p = argparse.ArgumentParser(description="shop server stand-in")
    p.add_argument("--port", type=int, default=int(os.environ.get("STUB_PORT", 443)))
    p.add_argument("--cert", default=os.path.join(stub_dir, "cert.pem"))
    p.add_argument("--key", default=os.path.join(stub_dir, "key.pem"))
    p.add_argument("--data", default=os.environ.get("STUB_DATA", data_path))
    a = p.parse_args()
    data_path = a.data
    reset_state()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    httpd = Server(("127.0.0.1", a.port), Handler)
    # handshake lazily in the handler thread, so a slow client cannot block accept()
    httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=pinger, daemon=True).start()
    sys.stderr.write("shop stub listening on https://127.0.0.1:%d\n" % a.port)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
