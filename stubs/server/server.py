#!/usr/bin/env python3
# Stand-in for the app's server (foodmenu.php?a=ACTION, appupdate.php, the client download and the
# images), which can't be had here. State lives in memory, loaded at start from seed.json beside
# this file. Usage: python3 server.py [PORT]   (0 = any free port; the port is the first stdout line)
import json, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
    S = json.load(f)
LOCK = threading.Lock()
USERS = {u['userno']: u for u in S['users']}
FOOD_KEYS = ('id billno foodname tno typeno typename image image1 image2 image3 volume price price2 price3 price4 '
             'price5 price6 price7 price8 price9 price10 unit unit2 unit3 unit4 unit5 unit6 unit7 unit8 unit9 '
             'unit10 editable retailprice sellqty selling discount rating feature memo print cooker cookway '
             'package').split()
HEAD_KEYS = 'id billno mbillno userno username billdate tablenum amount qty paid dib print printed status remark'.split()
LINE_KEYS = 'id billno price qty unit image discount foodname hobby status printed editable remark'.split()


def money(v):
    return '%.2f' % float(v)


def total(o):  # an order's qty and amount come from its lines that are not cancelled
    live = [l for l in o['lines'] if l['status'] != '-1']
    o['qty'] = str(sum(int(l['qty']) for l in live))
    o['amount'] = money(sum(float(l['price']) * int(l['qty']) for l in live))


for o in S['orders']:  # seed orders without a date are today's
    o['billdate'] = o.get('billdate') or time.strftime('%Y-%m-%d %H:%M:%S')
    total(o)
SEQ = [max([int(o['id']) for o in S['orders']] + [int(l['id']) for o in S['orders'] for l in o['lines']]
           + [int(v['id']) for v in S['vips']] + [0])]


def next_id():
    SEQ[0] += 1
    return str(SEQ[0])


def ok(data='', msg='成功'):
    return {'success': '1', 'msg': msg, 'data': data}


def fail(msg):
    return {'success': '0', 'msg': msg, 'data': ''}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def url(self, name):  # image names in the state become URLs of this server
        return 'http://%s/images/%s' % (self.headers.get('Host'), name) if name else ''

    def do_GET(self):
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        if u.path.startswith('/images/') or u.path.startswith('/download/'):
            p = os.path.join(HERE, u.path.strip('/').split('/')[0], os.path.basename(u.path))
            if os.path.isfile(p):
                with open(p, 'rb') as f:
                    return self.send(200, f.read(), 'image/png' if p.endswith('.png') else
                                     'application/vnd.android.package-archive')
        elif u.path.endswith('/appupdate.php') and q.get('a') == 'version':
            v = dict(S['version'])
            v['url'] = 'http://%s%s' % (self.headers.get('Host'), v['url'])
            v['update'] = '0' if q.get('v') == v['version'] else '1'
            return self.send_json(ok(v, ''))
        self.send(404, b'not found', 'text/plain')

    def do_POST(self):
        u = urlsplit(self.path)
        action = parse_qs(u.query).get('a', [''])[0]
        n = int(self.headers.get('Content-Length') or 0)
        p = {k: v[-1] for k, v in parse_qs(self.rfile.read(n).decode('utf-8'), keep_blank_values=True).items()}
        f = getattr(self, 'a_' + action, None) if u.path.endswith('/foodmenu.php') else None
        if f is None:
            return self.send(404, b'not found', 'text/plain')
        with LOCK:
            self.send_json(f(p, USERS.get(p.get('userno', ''))))

    # --- helpers over the state ---
    def group(self, p, user):
        if p.get('admin'):
            return p['admin']
        if user:
            return user['admin'] or (user['userno'] if user['isadmin'] == '1' else '')
        return ''

    def order(self, billno):
        return next((o for o in S['orders'] if o['billno'] == billno), None)

    def room(self, g, name):
        return next((r for r in S['rooms'] if r['admin'] == g and r['roomname'] == name), None)

    def open_orders(self, g, table):
        return [o for o in S['orders'] if o['admin'] == g and o['tablenum'] == table and o['status'] != '2']

    def new_order(self, g, head, lines):
        oid = next_id()
        main = next((o for o in self.open_orders(g, head['tablenum']) if o['mbillno'] == ''), None)
        waiter = USERS.get(head.get('userno') or '', {'username': ''})
        o = {'id': oid, 'billno': 'D' + time.strftime('%Y%m%d%H%M%S') + oid.zfill(4), 'admin': g,
             'mbillno': main['billno'] if main else '', 'userno': head.get('userno') or '',
             'username': head.get('username') or waiter['username'], 'billdate': time.strftime('%Y-%m-%d %H:%M:%S'),
             'tablenum': head['tablenum'], 'paid': '0.00', 'payway': '', 'dib': '0',
             'print': head.get('print') or '', 'printed': '0', 'status': '0', 'remark': head.get('callup') or '',
             'lines': lines}
        total(o)
        S['orders'].append(o)
        r = self.room(g, o['tablenum'])
        if r:
            r['statu'] = '1'
        return o

    def free_room(self, g, table, statu):  # a room with no open order left gets statu
        r = self.room(g, table)
        if r and not self.open_orders(g, table):
            r['statu'] = statu

    # --- actions (foodmenu.php?a=NAME), p = form fields, user = the poster's account ---
    def a_login(self, p, user):
        if not user:
            return fail('帐号不存在')
        if user['password'] != p.get('password'):
            return fail('密码错误')
        owner = USERS.get(user['admin'])
        d = {k: user[k] for k in ('address username phone memo admin saler model fix pubkey commitpass wlog free '
                                  'allow isadmin pass').split()}
        d['image'] = self.url(user['image'])
        d['nickname'] = owner['nickname'] if owner else user['nickname']
        d['logincnt'] = user['logincnt']
        user['logincnt'] = str(int(user['logincnt']) + 1)
        user['uuid'] = p.get('uuid', '')
        return ok(d, '登录成功')

    def a_register(self, p, user):
        if not p.get('userno') or not p.get('password'):
            return fail('帐号和密码不能为空')
        if user:
            return fail('该帐号已注册')
        USERS[p['userno']] = dict(S['newuser'], userno=p['userno'], password=p['password'], phone=p['userno'])
        return ok('', '注册成功')

    def a_companyinfo(self, p, user):
        owner = USERS.get(self.group(p, user))
        return ok({'nickname': owner['nickname']}) if owner else fail('没有加入工作组')

    def a_roomlist(self, p, user):
        g = self.group(p, user)
        return ok([{k: r[k] for k in 'id roomname remark statu roomtype print'.split()}
                   for r in S['rooms'] if r['admin'] == g])

    def a_exitgroup(self, p, user):
        if not user or not user['admin']:
            return fail('没有加入工作组')
        user.update({'admin': '', 'pass': '0', 'allow': '1'})
        return ok('', '已退出工作组')

    def a_joingroup(self, p, user):
        owner = USERS.get(p.get('group', ''))
        if not user or not owner or owner['isadmin'] != '1' or owner is user:
            return fail('该工作组不存在')
        user.update({'admin': owner['userno'], 'pass': '0', 'allow': '1'})
        return ok('', '申请已提交，等待审核')

    def a_typelist(self, p, user):
        if not user or user['uuid'] != p.get('uuid'):
            return fail('一个帐号只能在一个设备登录')
        g = self.group(p, user)
        types = sorted((t for t in S['types'] if t['admin'] == g), key=lambda t: int(t['sortno']))
        return ok([dict({k: t[k] for k in 'typename sortno id billno icon'.split()}, image=self.url(t['image']))
                   for t in types])

    def foods(self, g, match):
        types = {t['billno']: t['typename'] for t in S['types'] if t['admin'] == g}
        out = []
        for food in S['foods']:
            if food['admin'] != g or not match(food, types):
                continue
            d = {k: '' for k in FOOD_KEYS}
            d.update({k: '0' for k in FOOD_KEYS if k.startswith('price')})
            d.update({k: v for k, v in food.items() if k in FOOD_KEYS})
            d['typename'] = types.get(food['typeno'], '未分类')
            for k in ('image', 'image1', 'image2', 'image3'):
                d[k] = self.url(d[k])
            out.append(d)
        return out

    def a_foodlist(self, p, user):
        t = p.get('typeno', '')
        return ok(self.foods(self.group(p, user), lambda f, types: f['typeno'] == t if t != '0000'
                             else f['typeno'] not in types))

    def a_searchfood(self, p, user):
        k = p.get('keyword', '')
        return ok(self.foods(self.group(p, user), lambda f, types: k in f['foodname']))

    def a_packagelist(self, p, user):
        out = []
        for pk in S['packages'].get(p.get('billno', ''), []):
            food = next(f for f in S['foods'] if f['id'] == pk['foodno'])
            out.append({'billno': p['billno'], 'foodno': food['id'], 'foodname': food['foodname'],
                        'price': pk['price'], 'original': food['price'], 'unit': food['unit'], 'qty': pk['qty'],
                        'discount': food['discount'], 'hobby': '', 'image': self.url(food['image']),
                        'print': food['print'], 'remark': ''})
        return ok(out)

    def a_setorder(self, p, user):
        j = json.loads(p.get('json', '{}'))
        head, body = j.get('head', {}), [l for l in j.get('body', []) if l]
        if not body or not head.get('tablenum'):
            return fail('订单没有内容')
        known = {l['billno'] for o in S['orders'] for l in o['lines']}
        if any(l['billno'] in known for l in body):
            return {'success': '2', 'msg': '订单重复', 'data': ''}
        lines = [{'id': next_id(), 'billno': l['billno'], 'foodno': l.get('foodno', ''),
                  'foodname': l.get('foodname', ''), 'price': money(l.get('price', 0)), 'qty': str(l.get('qty', '1')),
                  'unit': l.get('unit', ''), 'image': l.get('image', ''), 'discount': l.get('discount') or '100',
                  'hobby': l.get('hobby', ''), 'status': '0', 'printed': '0', 'editable': l.get('editable') or '0',
                  'remark': '', 'cooker': l.get('cooker', ''), 'print': l.get('print', '')} for l in body]
        head.setdefault('userno', p.get('userno'))
        o = self.new_order(head.get('admin') or self.group(p, user), head, lines)
        return ok(o['billno'], '下单成功')

    def a_orderhead(self, p, user):
        g = self.group(p, user)
        now = p.get('type') != '1'
        day = time.strftime('%Y-%m-%d')
        rows = [o for o in S['orders'] if o['admin'] == g and o['billdate'].startswith(day) == now]
        return ok([{k: o[k] for k in HEAD_KEYS} for o in sorted(rows, key=lambda o: -int(o['id']))])

    def a_orderdetails(self, p, user):
        o = self.order(p.get('billno'))
        return ok([{k: l[k] for k in LINE_KEYS} for l in o['lines']] if o else [])

    def a_deldetail(self, p, user):
        o = self.order(p.get('billno'))
        line = next((l for l in o['lines'] if l['id'] == p.get('id')), None) if o else None
        if not line or o['status'] == '2':
            return fail('删除失败')
        line['status'] = '-1'
        total(o)
        return ok('', '成功删除')

    def a_editdetail(self, p, user):
        o = next((o for o in S['orders'] if o['id'] == p.get('orderno')), None)
        line = next((l for l in o['lines'] if l['id'] == p.get('id')), None) if o else None
        if not line:
            return fail('没有该菜品')
        if o['status'] == '2':
            return fail('收银订单不能修改')
        line['price'] = money(p.get('price'))
        total(o)
        return ok('', '修改成功')

    def a_copyorder(self, p, user):
        g = self.group(p, user)
        src = self.order(p.get('billno'))
        if not src or not self.room(g, p.get('tablenum')):
            return fail('复制失败')
        lines = []
        for o in [o for o in S['orders'] if o is src or o['mbillno'] == src['billno']]:
            for l in o['lines']:
                if l['status'] != '-1':
                    i = next_id()
                    lines.append(dict(l, id=i, billno=l['billno'] + 'C' + i, status='0', printed='0'))
        head = {'tablenum': p['tablenum'], 'userno': p.get('userno'), 'print': src['print'], 'callup': src['remark']}
        return ok(self.new_order(g, head, lines)['billno'], '复制成功')

    def a_switchtable(self, p, user):
        g = self.group(p, user)
        o = self.order(p.get('billno'))
        if not o or not self.room(g, p.get('tablenum')):
            return fail('换台失败')
        if o['status'] == '2':
            return fail('收银订单不能换台')
        old = o['tablenum']
        for x in S['orders']:
            if x is o or (x['mbillno'] == o['billno'] and x['status'] != '2'):
                x['tablenum'] = p['tablenum']
        self.room(g, p['tablenum'])['statu'] = '1'
        self.free_room(g, old, '-1')
        return ok('', '换台成功')

    def a_delorder(self, p, user):
        o = self.order(p.get('billno'))
        if not o:
            return fail('删除失败')
        if o['status'] == '2':
            return fail('收银订单不能删除')
        S['orders'].remove(o)
        self.free_room(o['admin'], o['tablenum'], '-1')
        return ok('', '删除成功')

    def a_setpaid(self, p, user):
        o = self.order(p.get('billno'))
        if not o:
            return fail('没有该订单')
        if o['status'] == '2':
            return fail('该订单已收银')
        o.update(status='2', paid=money(p.get('paid') or 0), payway=p.get('payway', ''))
        self.free_room(o['admin'], o['tablenum'], '2')
        return ok('', '收银成功')

    def a_qrcodes(self, p, user):
        q = S['qrcodes'].get(self.group(p, user))
        return ok([{'weqr': self.url(q['weqr']), 'aliqr': self.url(q['aliqr'])}]) if q else fail('收款码还没有设置')

    def a_viplist(self, p, user):
        g = self.group(p, user)
        return ok([{k: v[k] for k in ('id', 'username', 'userno')} for v in S['vips'] if v['admin'] == g])

    def a_addvip(self, p, user):
        g = self.group(p, user)
        if any(v['admin'] == g and v['userno'] == p.get('phone') for v in S['vips']):
            return fail('该手机号已是会员')
        S['vips'].append({'id': next_id(), 'admin': g, 'username': p.get('name', ''), 'userno': p.get('phone', '')})
        return ok('', '添加成功')

    def a_editvip(self, p, user):
        v = next((v for v in S['vips'] if v['id'] == p.get('id')), None)
        if not v:
            return fail('没有该会员')
        v.update(username=p.get('name', ''), userno=p.get('phone', ''))
        return ok('', '修改成功')

    def a_delvip(self, p, user):
        v = next((v for v in S['vips'] if v['id'] == p.get('id')), None)
        if not v:
            return fail('没有该会员')
        S['vips'].remove(v)
        return ok('', '删除成功')

    def a_setcommitpass(self, p, user):
        if not user:
            return fail('用户不存在')
        user['commitpass'] = p.get('commitpass', '')
        return ok('', '设置成功')

    def a_changepass(self, p, user):
        if not user or user['password'] != p.get('password'):
            return fail('原密码错误')
        user['password'] = p.get('newpassword', '')
        return ok('', '密码修改成功')

    def a_setworkmodel(self, p, user):
        if not user:
            return fail('用户不存在')
        user.update(fix=p.get('fix', ''), model=p.get('model', '0'))
        return ok('', '设置成功')

    def a_userinfo(self, p, user):
        u = USERS.get(p.get('userno', ''))
        return ok({k: u[k] for k in ('username', 'phone', 'tel', 'address', 'memo')}) if u else fail('用户不存在')

    def a_edituser(self, p, user):
        j = json.loads(p.get('json', '{}'))
        u = USERS.get(j.get('uid', ''))
        if not u:
            return fail('用户不存在')
        u.update({k: j.get(k, '') for k in ('username', 'address', 'memo', 'phone', 'tel')})
        return ok('', '保存成功')


if __name__ == '__main__':
    srv = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    srv.daemon_threads = True
    print(srv.server_address[1], flush=True)
    srv.serve_forever()
