// Stand-in for the app's backend (REST pairing API) and its socket.io signalling server.
// Used by tests and for runs on this machine; all state is in memory.
const http = require('http');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT) || 4555;
const log = (...a) => console.log(new Date().toISOString(), ...a);

// ---- REST pairing state ----
let userSeq = 0, roomSeq = 0;
const users = new Map();   // user_id -> { device, room }
const rooms = new Map();   // room_id -> { members: [{ userId, device }], waiting: device or null }
const blocked = new Set(); // "devA|devB" (stored both ways)

const isBlocked = (a, b) => blocked.has(a + '|' + b);
const stopWaiting = (roomId, why) => {
  const r = rooms.get(roomId);
  if (r && r.waiting) { log('room', roomId, 'no longer waiting:', why); r.waiting = null; }
};

function model(req, roomId, userId) {
  const host = req.headers.host || `127.0.0.1:${PORT}`;
  return {
    room_id: roomId, user_id: userId, block_status: true,
    video_link: `http://${host}/videos/1.mp4`, video_count: 3,
    stun_server: [{ url: `stun:${host.replace(/:\d+$/, '')}:3478`, unm: '', psw: '' }],
  };
}

function login(req, f) {
  const device = f.device_id || '';
  const userId = 'u' + (++userSeq);
  for (const [id, r] of rooms) if (r.waiting === device) stopWaiting(id, 'same device logged in again');
  let roomId = null;
  for (const [id, r] of rooms) {
    if (r.waiting && r.waiting !== device && !isBlocked(r.waiting, device)) { roomId = id; break; }
  }
  if (roomId) {
    const r = rooms.get(roomId);
    r.members.push({ userId, device });
    r.waiting = null;
    log('login', device, '->', userId, 'joined', roomId);
  } else {
    roomId = 'room' + (++roomSeq);
    rooms.set(roomId, { members: [{ userId, device }], waiting: device });
    // A waiter whose call screen never joined the signalling room is gone: stop pairing it.
    setTimeout(() => { if (!io.sockets.adapter.rooms.get(roomId)) stopWaiting(roomId, 'never joined'); }, 10000).unref();
    log('login', device, '->', userId, 'created', roomId);
  }
  users.set(userId, { device, room: roomId });
  return model(req, roomId, userId);
}

function blockUser(req, f) {
  const u = users.get(f.user_id);
  if (!u) { log('blocked_user: unknown user', f.user_id); return { block_status: true }; }
  const blocker = f.device_id || u.device;
  const other = rooms.get(u.room).members.find(m => m.device !== blocker);
  if (other) {
    blocked.add(blocker + '|' + other.device).add(other.device + '|' + blocker);
    log('blocked_user', blocker, 'blocked', other.device, 'in', u.room);
  } else log('blocked_user', blocker, 'in', u.room, ': no other member');
  return model(req, u.room, f.user_id);
}

function wav() { // 0.5 s of silence, 8 kHz mono 16-bit PCM
  const rate = 8000, dataLen = rate / 2 * 2, b = Buffer.alloc(44 + dataLen);
  b.write('RIFF', 0); b.writeUInt32LE(36 + dataLen, 4); b.write('WAVE', 8);
  b.write('fmt ', 12); b.writeUInt32LE(16, 16); b.writeUInt16LE(1, 20); b.writeUInt16LE(1, 22);
  b.writeUInt32LE(rate, 24); b.writeUInt32LE(rate * 2, 28); b.writeUInt16LE(2, 32); b.writeUInt16LE(16, 34);
  b.write('data', 36); b.writeUInt32LE(dataLen, 40);
  return b;
}
const WAV = wav();

const server = http.createServer((req, res) => {
  const path = req.url.split('?')[0];
  const send = (code, obj) => {
    res.writeHead(code, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(obj));
  };
  if (req.method === 'GET' && path.startsWith('/videos/')) {
    log('GET', path);
    res.writeHead(200, { 'Content-Type': 'audio/wav', 'Content-Length': WAV.length });
    return res.end(WAV);
  }
  const handler = req.method === 'POST' &&
    { '/apps/api/login': login, '/apps/api/blocked_user': blockUser }[path];
  if (!handler) { log('404', req.method, path); return send(404, { error: 'not found' }); }
  let body = '';
  req.on('data', c => { body += c; });
  req.on('end', () => send(200, handler(req, Object.fromEntries(new URLSearchParams(body)))));
});

// ---- socket.io signalling ----
const io = new Server(server);
const roomsOf = s => [...s.rooms].filter(r => r !== s.id);

io.on('connection', socket => {
  log('connect', socket.id);
  socket.on('create or join', room => {
    if (typeof room !== 'string' || !room) return;
    const n = io.sockets.adapter.rooms.get(room)?.size || 0;
    log('create or join', room, 'by', socket.id, 'members', n);
    if (n === 0) { socket.join(room); socket.emit('created', room); }
    else if (n === 1) { socket.join(room); io.to(room).emit('join', room); socket.emit(room, room); }
    else socket.emit('full', room);
  });
  socket.on('message', msg => {
    const rs = roomsOf(socket);
    log('message from', socket.id, 'to', rs.join(',') || '(no room)');
    if (rs.length) socket.to(rs).emit('message', msg);
  });
  socket.on('bye', room => {
    log('bye', room, 'from', socket.id);
    if (typeof room !== 'string') return;
    socket.to(room).emit('bye', room);
    socket.leave(room);
    stopWaiting(room, 'bye');
  });
  socket.on('disconnecting', () => {
    for (const room of roomsOf(socket)) {
      socket.to(room).emit('bye', room);
      stopWaiting(room, 'disconnect');
    }
  });
  socket.on('disconnect', reason => log('disconnect', socket.id, reason));
});

server.listen(PORT, '127.0.0.1', () => console.log(`stub server listening on ${PORT}`));
