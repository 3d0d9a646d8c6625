// Stand-in for the two servers the app talks to, which can't be had here: the check-in HTTP API
// (ApiFactory) and the socket.io sync server (SocketSyncCenter, MainActivity). Its data (accounts,
// events, column labels, people) comes from data.json, is held in memory and is changed by what
// the app sends. POST /stub/state replaces that data (the body is the same JSON as data.json; an
// empty body reloads data.json), so that tests start from a known state.
// Start: node server.js [port]   (default 8765, or PORT)
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const querystring = require('querystring');

const port = Number(process.argv[2] || process.env.PORT || 8765);
const dataFile = path.join(__dirname, 'data.json');
let data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
const reports = [];

function reply(res, body) {
  res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}
const ok = (res, payload, message) => {
  const body = { StateCode: 0, Message: message || '' };
  if (payload !== undefined) body.Data = payload;
  reply(res, body);
};
const fail = (res, code, message) => reply(res, { StateCode: code, Message: message });

const account = (actId, uid, pwd) =>
  data.accounts.find((a) => a.ACT_ID === actId && a.UID === uid && (pwd === undefined || a.PWD === pwd));
const event = (actId, cosId) => data.events.find((e) => e.act_id === actId && e.cos_id === cosId);
const people = (cosId) => (data.people[cosId] = data.people[cosId] || []);

// Applies one check-in to the event's people: the person is updated, or added when unknown.
// Returns the stored row and whether it was added.
function applyPass(cosId, pass) {
  const list = people(cosId);
  let row = list.find((p) => p.COL1 === pass.COL1);
  const added = !row;
  if (added) {
    row = { COL1: pass.COL1, COL2: '', COL3: '', COL4: '', COL5: '', VCode: '', RegiYN: '', RegiTime: 0, alert: '', chkin_type: 'M' };
    list.push(row);
  }
  if (pass.COL5 !== undefined) row.COL5 = pass.COL5;
  if (pass.RegiYN !== undefined) row.RegiYN = pass.RegiYN;
  // RegiTime comes as epoch milliseconds on the socket (0: not checked in) and as
  // "yyyy-MM-dd HH:mm:ss" ("" when not checked in) in an upload.
  if (pass.RegiTime !== undefined) {
    row.RegiTime = typeof pass.RegiTime === 'number' ? pass.RegiTime : Date.parse(pass.RegiTime) || 0;
  }
  if (pass.VCode) row.VCode = pass.VCode;
  const type = pass.chkin_type || pass.Chkin_type;
  if (type) row.chkin_type = type;
  return { row, added };
}

function api(route, p, res) {
  if (route === '/api/AppVersion.ashx') {
    const v = data.version;
    return ok(res, { VersionNum: v.VersionNum, BlockMessage: v.BlockMessage, APPURL: v.APPURL });
  }
  if (!account(p.ACT_ID, p.UID, p.PWD)) return fail(res, 1, '帳號或密碼錯誤');
  if (route === '/api/appdata_mt_v2.aspx') {
    switch (p.STYPE) {
      case '2':
        return ok(res, data.columns[p.ACT_ID] || {});
      case '1':
        return ok(res, data.events.filter((e) => e.act_id === p.ACT_ID)
          .map((e) => ({ act_id: e.act_id, cos_id: e.cos_id, cos_name: e.cos_name, scan_type: e.scan_type, CosNum: e.CosNum })));
    }
    const ev = event(p.ACT_ID, p.COS_ID);
    if (!ev) return fail(res, 2, '查無此活動場次');
    switch (p.STYPE) {
      case '3':
        return ok(res, people(ev.cos_id));
      case '5':
        return ok(res, people(ev.cos_id).filter((x) => x.VCode === p.VCODE));
      case '6':
        return ok(res, { IsOpen: !!ev.IsOpen }, ev.Message);
    }
    return fail(res, 3, '不支援的 STYPE');
  }
  const ev = event(p.ACT_ID, p.COS_ID);
  if (!ev) return fail(res, 2, '查無此活動場次');
  let rows;
  try {
    rows = JSON.parse(p.JSONDATA || '[]');
  } catch (e) {
    return fail(res, 4, 'JSONDATA 格式錯誤');
  }
  if (route === '/api/AppSync_mt_v2.aspx') {
    rows.forEach((r) => applyPass(ev.cos_id, r));
    return ok(res, undefined, '已同步 ' + rows.length + ' 筆');
  }
  if (route === '/api/AppSync_log_v2.aspx') {
    reports.push({ act: p.ACT_ID, cos: p.COS_ID, uid: p.UID, memo: p.LOG_MEMO, log: rows });
    return ok(res, undefined, '已收到回報，共 ' + rows.length + ' 筆紀錄');
  }
  return fail(res, 404, 'not found');
}

const server = http.createServer((req, res) => {
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => (body += chunk));
  req.on('end', () => {
    const route = req.url.split('?')[0];
    if (req.method === 'POST' && route === '/stub/state') {
      data = JSON.parse(body || fs.readFileSync(dataFile, 'utf8'));
      reports.length = 0;
      for (const s of Object.values(io.sockets.sockets)) s.reg = null;
      return reply(res, { StateCode: 0 });
    }
    if (req.method === 'GET' && route === '/stub/state') return reply(res, Object.assign({ reports }, data));
    if (req.method !== 'POST' || !route.startsWith('/api/')) {
      res.writeHead(404);
      return res.end();
    }
    api(route, querystring.parse(body), res);
  });
});

const io = require('socket.io')(server);
const room = (reg) => reg.ActId + '/' + reg.CosId;

io.on('connection', (socket) => {
  socket.on('register', (msg) => {
    msg = msg || {};
    const acc = data.accounts.find((a) => a.ACT_ID === msg.ActId && a.UID === msg.UID);
    if (!acc) return socket.emit('onRegister', { StatusCode: 403, Message: '帳號未授權' });
    if (!event(msg.ActId, msg.CosId)) return socket.emit('onRegister', { StatusCode: 403, Message: '查無此活動場次' });
    if (socket.reg) socket.leave(room(socket.reg));
    socket.reg = { ActId: msg.ActId, CosId: msg.CosId, UID: msg.UID, DeviceId: msg.DeviceId };
    socket.join(room(socket.reg));
    socket.emit('onRegister', { StatusCode: 0 });
  });

  socket.on('unregister', () => {
    if (socket.reg) socket.leave(room(socket.reg));
    socket.reg = null;
    socket.emit('onUnRegister', { StatusCode: 0 });
  });

  socket.on('pass', (msg) => {
    msg = msg || {};
    if (msg.Id !== undefined) {
      // The socket check screen's pass: an id and the time it passed.
      return socket.emit('onPass', { StatusCode: 0, Data: { Id: msg.Id, PassTime: msg.PassTime } });
    }
    if (!socket.reg) return socket.emit('onPass', { StatusCode: 401, Message: '尚未註冊' });
    const { row, added } = applyPass(socket.reg.CosId, msg);
    const pass = { COL1: row.COL1, COL5: row.COL5, RegiTime: row.RegiTime, RegiYN: row.RegiYN, VCode: row.VCode, chkin_type: row.chkin_type };
    socket.emit('onPass', { StatusCode: 0, Data: pass });
    if (added) socket.to(room(socket.reg)).emit('onReceiveAddRow', { StatusCode: 0, Data: [row] });
    else socket.to(room(socket.reg)).emit('onReceivePass', { StatusCode: 0, Data: pass });
  });
});

server.listen(port, '127.0.0.1', () => console.log('stand-in server on http://127.0.0.1:' + port + '/'));
