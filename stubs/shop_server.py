#!/usr/bin/env python3
# Stand-in for the shop server the app talks to (its own server can't be had): a small working
# replacement, Python 3 standard library only. It serves http on 127.0.0.1:80 and https on
# 127.0.0.1:443 for the shop's four host names (pointed here by stubs/hosts), answers the
# /mobile/api.php commands from its own state, seeded from stubs/shop_data.json, and serves the
# goods pages, the promotion page and every image its replies name. Its SMS sending is a stand-in
# that prints each message to its log. Usage: shop_server.py DIR (DIR gets the certificate, the
# trust store for the JVM and server.log).
import email.parser
import json
import os
import secrets
import ssl
import subprocess
import sys
import threading
import time
import zlib
import struct
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HOSTS = ["www.shop.example", "shop.example", "www.mall.example", "api.mall.example"]
BASE = "http://www.shop.example"
DIR = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target/stub")
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "shop_data.json"), encoding="utf-8"))
LOCK = threading.Lock()
SIGNS = {}    # sign -> member_id
CODES = {}    # makecode sign -> (phone, code)
UPLOADS = {}  # path -> bytes
SHARES = []
EVALUATIONS = []
STATE_OF = {"order_pay": ["10"], "order_no_shipping": ["20"], "order_shipping": ["30"], "order_no_evaluation": ["40"]}
WAYS = [("py", "平邮"), ("kd", "快递"), ("es", "EMS")]


def log(line):
    print(line, flush=True)
    with open(os.path.join(DIR, "server.log"), "a", encoding="utf-8") as f:
        f.write(line + "\n")


class Refused(Exception):
    def __init__(self, msg, code="500"):
        self.msg, self.code = msg, code


def find(table, **match):
    for row in DATA[table]:
        if all(row.get(k) == v for k, v in match.items()):
            return row
    return None


def next_id(table, key):
    return str(max([int(r[key]) for r in DATA[table]] + [0]) + 1)


def money(value):
    return "%.2f" % float(value)


def image(kind, goods_id, n=1):
    return "%s/data/upload/%s/%s_%d.png" % (BASE, kind, goods_id, n)


def goods_of(goods_id):
    goods = find("goods", goods_id=goods_id)
    if goods is None:
        raise Refused("商品不存在")
    return goods


def spec_of(goods, spec_id):
    """The goods' spec line for spec_id; goods without spec groups take their only line."""
    if not goods["goods_spec"]:
        return goods["spec"][0]
    for spec in goods["spec"]:
        if spec["spec_id"] == spec_id:
            return spec
    raise Refused("请选择商品规格")


def spec_info(goods, spec):
    names = {v["id"]: (g["spec_name"], v["name"]) for g in goods["goods_spec"] for v in g["spec_arr"]}
    return " ".join("%s:%s" % names[i] for i in spec["pid"].split(":") if i in names)


def summary(goods):
    return {"goods_id": goods["goods_id"], "store_id": goods["store_id"], "goods_name": goods["goods_name"],
            "goods_image": image("goods", goods["goods_id"]), "goods_store_price": goods["goods_store_price"],
            "gc_id": goods["gc_id"], "kd_price": goods["kd_price"]}


def member_of(p):
    member_id = SIGNS.get(p.get("sign", ""))
    if not member_id or member_id != p.get("member_id"):
        raise Refused("请先登录", "400")
    return find("members", member_id=member_id)


def number(p, key, least=1):
    try:
        value = int(p.get(key, ""))
    except ValueError:
        raise Refused("数量不正确")
    if value < least:
        raise Refused("数量不正确")
    return value


def address_of(member, address_id):
    address = find("addresses", address_id=address_id or "", member_id=member["member_id"])
    if address is None:
        raise Refused("请选择收货地址")
    return address


def store_name(store_id):
    store = find("stores", store_id=store_id)
    if store is None:
        raise Refused("店铺不存在")
    return store["store_name"]


def cart_line(line):
    goods = goods_of(line["goods_id"])
    spec = spec_of(goods, line["spec_id"])
    return {"cart_id": line["cart_id"], "member_id": line["member_id"], "store_id": goods["store_id"],
            "store_name": store_name(goods["store_id"]), "goods_id": goods["goods_id"],
            "goods_name": goods["goods_name"], "spec_id": spec["spec_id"], "spec_info": spec_info(goods, spec),
            "goods_store_price": goods["goods_store_price"], "goods_num": line["goods_num"],
            "goods_images": image("goods", goods["goods_id"])}


def store_lines(member, store_id):
    lines = [cart_line(l) for l in DATA["carts"] if l["member_id"] == member["member_id"]]
    return [l for l in lines if l["store_id"] == store_id]


def transports(goods_list):
    """One way per kind at the dearest goods' price ("" where none sends it); none when all is free."""
    prices = {a: max([float(g[a + "_price"]) for g in goods_list] + [0]) for a, _ in WAYS}
    if not any(prices.values()):
        return []
    return [{"tansport_abbreviation": a, "tansport_name": n, "tansport_price": money(prices[a]) if prices[a] else ""}
            for a, n in WAYS]


def shipping_fee(goods_list, transfee):
    ways = transports(goods_list)
    if not ways:
        return 0.0
    for way in ways:
        if way["tansport_abbreviation"] == transfee and way["tansport_price"]:
            return float(way["tansport_price"])
    raise Refused("请选择配送方式")


def use_coupons(member, p):
    cost = float(p.get("coupons_cost") or 0)
    if cost < 0 or cost > float(member["member_coupons"]):
        raise Refused("代金券余额不足")
    member["member_coupons"] = money(float(member["member_coupons"]) - cost)
    return cost


def make_order(member, store_id, recs, fee, coupons, extra=None):
    total = sum(r.get("amount", float(r["price"]) * int(r["goods_num"])) for r in recs) + fee - coupons
    order_id = next_id("orders", "order_id")
    order = {"order_id": order_id, "order_sn": time.strftime("%Y%m%d") + order_id.zfill(6),
             "member_id": member["member_id"], "store_id": store_id, "order_state": "10",
             "add_time": str(int(time.time())), "shipping_fee": money(fee), "evaluated": "0", "is_quiz": "0",
             "is_guess": "0", "out_sn": "", "order_amount": money(max(total, 0)),
             "goods": [{"rec_id": order_id + str(k), "goods_id": r["goods_id"], "spec_id": r["spec_id"],
                        "goods_num": str(r["goods_num"]), "price": money(r["price"])} for k, r in enumerate(recs)]}
    order.update(extra or {})
    DATA["orders"].append(order)
    first = goods_of(recs[0]["goods_id"])["goods_name"]
    return {"order_sn": order["order_sn"], "goods_name": first + ("等%d件商品" % len(recs) if len(recs) > 1 else ""),
            "store_name": store_name(store_id), "member_name": member["member_name"], "add_time": order["add_time"],
            "order_amount": order["order_amount"]}


def order_goods(order, rec):
    goods = goods_of(rec["goods_id"])
    return goods, rec.get("price") or goods["goods_store_price"]


def order_amount(order):
    if "order_amount" in order:
        return order["order_amount"]
    total = sum(float(order_goods(order, r)[1]) * int(r["goods_num"]) for r in order["goods"])
    return money(total + float(order["shipping_fee"]))


def order_row(order):
    goods = []
    for rec in order["goods"]:
        g, price = order_goods(order, rec)
        spec = spec_of(g, rec["spec_id"])
        goods.append({"rec_id": rec["rec_id"], "order_id": order["order_id"], "goods_id": g["goods_id"],
                      "goods_name": g["goods_name"], "spec_id": spec["spec_id"], "spec_info": spec_info(g, spec),
                      "goods_price": money(price), "goods_num": rec["goods_num"],
                      "goods_image": image("goods", g["goods_id"]), "goods_returnnum": "0", "stores_id": g["store_id"]})
    paid = order["order_state"] not in ("0", "10")
    return {"order_id": order["order_id"], "order_sn": order["order_sn"], "store_id": order["store_id"],
            "store_name": store_name(order["store_id"]), "order_amount": order_amount(order),
            "order_state": order["order_state"], "add_time": order["add_time"],
            "payment_id": "1" if paid else "", "payment_name": "在线支付" if paid else "",
            "shipping_fee": order["shipping_fee"], "goods": goods}


def orders_of(member, state):
    rows = [o for o in DATA["orders"] if o["member_id"] == member["member_id"]]
    if state != "all":
        if state not in STATE_OF:
            raise Refused("订单状态不正确")
        rows = [o for o in rows if o["order_state"] in STATE_OF[state]
                and not (state == "order_no_evaluation" and o["evaluated"] == "1")]
    return sorted(rows, key=lambda o: int(o["add_time"]), reverse=True)


def order_of(member, order_id):
    order = find("orders", order_id=order_id or "", member_id=member["member_id"])
    if order is None:
        raise Refused("订单不存在")
    return order


def member_fields(member, keys):
    return {k: member[k] for k in keys}


INFO_KEYS = ["member_coupons", "available_predeposit", "freeze_predeposit", "member_points", "member_name",
             "member_sex", "member_email", "member_qq", "member_phone"]
LOGIN_KEYS = ["member_id", "member_avatar", "member_name", "member_sex", "member_email", "member_qq",
              "member_phone", "available_predeposit", "freeze_predeposit", "member_points"]


def issue_sign(member):
    sign = secrets.token_hex(16)
    SIGNS[sign] = member["member_id"]
    return sign


def cmd_adv(p, files):
    return [{"adv_slide_pic": BASE + a["adv_slide_pic"], "goods_id": a["goods_id"]} for a in DATA["adv"]]


def cmd_recommend_goods(p, files):
    ids = DATA["recommend"].get(p.get("recommend_id", ""))
    if ids is None:
        raise Refused("推荐分类不存在")
    return [summary(goods_of(i)) for i in ids[:number(p, "page_size")]]


def cmd_product_list(p, files):
    rows = [g for g in DATA["goods"] if (not p.get("gc_id") or g["gc_id"] == p["gc_id"])
            and (not p.get("keyword") or p["keyword"] in g["goods_name"])]
    page, size = number(p, "page_num"), number(p, "page_size")
    return [summary(g) for g in rows[(page - 1) * size:page * size]]


def cmd_goods_detail(p, files):
    goods = goods_of(p.get("goods_id"))
    member_id = SIGNS.get(p.get("sign", ""))
    favorite = member_id == p.get("member_id") and find("favorites", member_id=member_id or "",
                                                        goods_id=goods["goods_id"]) is not None
    data = dict.fromkeys(["brand_id", "type_id", "goods_serial", "goods_keywords", "goods_body", "goods_col_img",
                          "goods_starttime", "goods_endtime", "goods_close_reason", "goods_ztcstartdate",
                          "goods_ztclastdate", "group_price", "xianshi_discount", "quiz_end_time"], "")
    data.update(dict.fromkeys(["goods_commend", "goods_goldnum", "goods_isztc", "goods_ztcstate", "group_flag",
                               "xianshi_flag", "is_quiz", "transport_id", "city_id", "province_id", "commentnum"],
                              "0"))
    data.update({k: goods[k] for k in ["goods_id", "goods_name", "gc_id", "store_id", "spec_id", "goods_store_price",
                                         "py_price", "kd_price", "es_price", "salenum", "goods_description",
                                         "goods_spec", "spec"]})
    data.update({k: goods[k] for k in ["is_quiz", "quiz_end_time", "old_quiz_price"] if k in goods})
    data.update({"gc_name": ["", "茶叶", "火腿腊味", "糕点", "日用"][int(goods["gc_id"])], "old_quiz_price":
                 goods.get("old_quiz_price", "0.00"), "spec_open": "1" if goods["goods_spec"] else "0",
                 "goods_image_more": [{"image_url": image("goods", goods["goods_id"], n)} for n in (1, 2, 3)],
                 "goods_store_price_interval": goods["goods_store_price"], "goods_show": "1", "goods_state": "0",
                 "goods_click": "0", "goods_add_time": "1764000000", "goods_form": "1", "goods_store_state": "0",
                 "goods_transfee_charge": "0", "goods_body_html": "%s/index.php?act=goods&m=1&goods_id=%s"
                 % (BASE, goods["goods_id"]),
                 "commentnum": str(sum(1 for e in EVALUATIONS if e["goods_id"] == goods["goods_id"])),
                 "goods_collect": str(sum(1 for f in DATA["favorites"] if f["goods_id"] == goods["goods_id"])),
                 "is_favorites": "1" if favorite else "0"})
    return data


def cmd_login(p, files):
    member = find("members", username=p.get("username", ""))
    if member is None or member["password"] != p.get("password"):
        raise Refused("用户名或密码错误")
    data = member_fields(member, LOGIN_KEYS)
    data["sign"] = issue_sign(member)
    return data, "登录成功"


def cmd_makecode(p, files):
    phone = p.get("phone", "")
    if not phone:
        raise Refused("手机号不能为空")
    sign, code = secrets.token_hex(8), "%06d" % secrets.randbelow(1000000)
    CODES[sign] = (phone, code)
    log("[短信] 发送到 %s：您的验证码是 %s" % (phone, code))
    return {"sign": sign}, "验证码已发送"


def cmd_registration(p, files):
    if CODES.get(p.get("sign", "")) != (p.get("phone"), p.get("captcha")):
        raise Refused("验证码错误")
    if not p.get("username") or not p.get("userpassword") or p.get("userpassword") != p.get("confirmpassword"):
        raise Refused("用户名或密码不正确")
    if find("members", username=p["username"]):
        raise Refused("用户名已存在")
    del CODES[p["sign"]]
    member = {"member_id": next_id("members", "member_id"), "username": p["username"], "password": p["userpassword"],
              "member_name": p["username"], "member_truename": "", "member_sex": "3",
              "member_email": p.get("email", ""), "member_qq": "", "member_ww": "", "member_phone": p["phone"],
              "member_avatar": "", "available_predeposit": "0.00", "freeze_predeposit": "0.00",
              "member_points": "0", "member_coupons": "0"}
    DATA["members"].append(member)
    return {"member_id": member["member_id"], "sign": issue_sign(member)}, "注册成功"


def cmd_reset_password(p, files):
    member = find("members", username=p.get("username", ""), member_phone=p.get("phone", ""))
    if member is None:
        raise Refused("用户名和手机号不匹配")
    member["password"] = "%06d" % secrets.randbelow(1000000)
    log("[短信] 发送到 %s：%s，您的新密码是 %s，请登录后修改密码" % (member["member_phone"], member["username"],
                                                     member["password"]))
    return None, "找回密码的短信已发送到您的手机"


def cmd_member_info(p, files):
    member = member_of(p)
    store = find("stores", member_id=member["member_id"])
    data = member_fields(member, INFO_KEYS)
    data["store_id"] = store["store_id"] if store else ""
    return data


def cmd_update_member_info(p, files):
    member = member_of(p)
    for key in ["member_truename", "member_sex", "member_qq", "member_ww"]:
        if p.get(key):
            member[key] = p[key]
    return None, "修改成功"


def cmd_update_password(p, files):
    member = member_of(p)
    if member["password"] != p.get("old_password"):
        raise Refused("原密码错误")
    if not p.get("new_password"):
        raise Refused("新密码不能为空")
    member["password"] = p["new_password"]
    return None, "密码修改成功"


def cmd_avater(p, files):
    member = member_of(p)
    if not files.get("avatar"):
        raise Refused("请选择头像图片")
    path = "/data/upload/avatar/%s_%d.jpg" % (member["member_id"], len(UPLOADS) + 1)
    UPLOADS[path] = files["avatar"]
    member["member_avatar"] = BASE + path
    return {"member_avatar": member["member_avatar"]}, "上传成功"


def cmd_add_favorites(p, files):
    member, goods = member_of(p), goods_of(p.get("goods_id"))
    if not find("favorites", member_id=member["member_id"], goods_id=goods["goods_id"]):
        DATA["favorites"].append({"member_id": member["member_id"], "goods_id": goods["goods_id"]})
    return None, "收藏成功"


def cmd_del_favorites(p, files):
    member = member_of(p)
    favorite = find("favorites", member_id=member["member_id"], goods_id=p.get("goods_id", ""))
    if favorite is None:
        raise Refused("没有收藏该商品")
    DATA["favorites"].remove(favorite)
    return None, "已取消收藏"


def cmd_favorites_list(p, files):
    member = member_of(p)
    return [summary(goods_of(f["goods_id"])) for f in DATA["favorites"] if f["member_id"] == member["member_id"]]


def cmd_add_cart(p, files):
    member, goods = member_of(p), goods_of(p.get("goods_id"))
    if find("stores", store_id=goods["store_id"], member_id=member["member_id"]):
        raise Refused("不能购买自己的商品")
    spec, num = spec_of(goods, p.get("spec_id")), number(p, "goods_num")
    line = find("carts", member_id=member["member_id"], goods_id=goods["goods_id"], spec_id=spec["spec_id"])
    total = num + (int(line["goods_num"]) if line else 0)
    if total > int(spec["spec_goods_storage"]):
        raise Refused("库存不足")
    if line:
        line["goods_num"] = str(total)
    else:
        DATA["carts"].append({"cart_id": next_id("carts", "cart_id"), "member_id": member["member_id"],
                              "goods_id": goods["goods_id"], "spec_id": spec["spec_id"], "goods_num": str(num)})
    return None, "已加入购物车"


def cmd_cart_list(p, files):
    member = member_of(p)
    stores = {}
    for line in DATA["carts"]:
        if line["member_id"] == member["member_id"]:
            row = cart_line(line)
            stores.setdefault(row["store_id"], {"store_id": row["store_id"], "store_name": row["store_name"],
                                                "goods_list": []})["goods_list"].append(row)
    return list(stores.values())


def cart_of(p):
    member = member_of(p)
    line = find("carts", cart_id=p.get("cart_id", ""), member_id=member["member_id"])
    if line is None:
        raise Refused("购物车中没有该商品")
    return line


def cmd_upd_cart(p, files):
    line = cart_of(p)
    line["goods_num"] = str(number(p, "goods_num"))
    return None, "修改成功"


def cmd_del_cart_goods(p, files):
    DATA["carts"].remove(cart_of(p))
    return None, "删除成功"


def cmd_cart_order_confirm(p, files):
    member = member_of(p)
    name = store_name(p.get("store_id", ""))
    lines = store_lines(member, p["store_id"])
    for line in lines:
        line.pop("store_name")
    return {"store_name": name, "cart": lines, "transport": transports([goods_of(l["goods_id"]) for l in lines])}


def cmd_add_cart_now(p, files):
    member = member_of(p)
    lines = store_lines(member, p.get("store_id", ""))
    if not lines:
        raise Refused("购物车中没有该店铺的商品")
    address_of(member, p.get("address_id"))
    fee = shipping_fee([goods_of(l["goods_id"]) for l in lines], p.get("transfee"))
    recs = [{"goods_id": l["goods_id"], "spec_id": l["spec_id"], "goods_num": l["goods_num"],
             "price": l["goods_store_price"]} for l in lines]
    data = make_order(member, p["store_id"], recs, fee, use_coupons(member, p))
    ids = [l["cart_id"] for l in lines]
    DATA["carts"] = [l for l in DATA["carts"] if l["cart_id"] not in ids]
    return data, "下单成功"


def cmd_buynow(p, files):
    member, goods = member_of(p), goods_of(p.get("goods_id"))
    spec = spec_of(goods, p.get("spec_id"))
    data = {k: goods[k] for k in ["store_id", "goods_id", "goods_name", "py_price", "kd_price", "es_price"]}
    data.update({"store_name": store_name(goods["store_id"]), "spec_id": spec["spec_id"],
                 "goods_store_price": money(float(goods["goods_store_price"]) * number(p, "goods_num")),
                 "spec_info": spec_info(goods, spec), "goods_images": image("goods", goods["goods_id"])})
    return {"goods": data, "quiz_range": goods.get("quiz_range", "")}


def cmd_add_order_now(p, files):
    member, goods = member_of(p), goods_of(p.get("goods_id"))
    if find("stores", store_id=goods["store_id"], member_id=member["member_id"]):
        raise Refused("不能购买自己的商品")
    spec, num = spec_of(goods, p.get("spec_id")), number(p, "goods_num")
    if num > int(spec["spec_goods_storage"]):
        raise Refused("库存不足")
    address_of(member, p.get("address_id"))
    price, extra = float(goods["goods_store_price"]), None
    amount = price * num
    if p.get("quiz_price"):
        if goods.get("is_quiz") != "1":
            raise Refused("该商品不参与竞猜")
        if float(p["quiz_price"]) < amount:
            raise Refused("竞猜价格不能小于原价")
        amount, extra = float(p["quiz_price"]), {"is_quiz": "1", "quiz_price": money(p["quiz_price"])}
    fee = shipping_fee([goods], p.get("transfee"))
    recs = [{"goods_id": goods["goods_id"], "spec_id": spec["spec_id"], "goods_num": num, "price": price,
             "amount": amount}]
    return make_order(member, goods["store_id"], recs, fee, use_coupons(member, p), extra), "下单成功"


def cmd_order_list(p, files):
    member = member_of(p)
    rows = orders_of(member, p.get("state") or "all")
    page, size = number(p, "page_num"), number(p, "page_size")
    return [order_row(o) for o in rows[(page - 1) * size:page * size]]


def cmd_order_detail(p, files):
    order = order_of(member_of(p), p.get("order_id"))
    row = order_row(order)
    return {"order_sn": order["order_sn"], "out_sn": order["out_sn"], "order_state": order["order_state"],
            "store_name": row["store_name"], "shipping_fee": order["shipping_fee"],
            "order_amount": row["order_amount"], "is_quiz": order["is_quiz"], "is_guess": order["is_guess"],
            "add_time": order["add_time"], "member_phone": member_of(p)["member_phone"],
            "goods_list": [{k: g[k] for k in ["goods_id", "goods_name", "goods_price", "goods_num", "goods_image"]}
                           for g in row["goods"]]}


def cmd_change_state(p, files):
    order = order_of(member_of(p), p.get("order_id"))
    moves = {"cancel_order": ("10", "0", "订单已取消"), "confirm_order": ("30", "40", "已确认收货")}
    move = moves.get(p.get("state_type"))
    if move is None or order["order_state"] != move[0]:
        raise Refused("订单当前状态不能进行该操作")
    order["order_state"] = move[1]
    return None, move[2]


def cmd_evaluation_orders(p, files):
    return [order_row(o) for o in orders_of(member_of(p), "order_no_evaluation")]


def cmd_pending_payment_orders(p, files):
    return [order_row(o) for o in orders_of(member_of(p), "order_pay")]


def cmd_shipped_orders(p, files):
    return [order_row(o) for o in orders_of(member_of(p), "order_shipping")]


def cmd_add_evaluate(p, files):
    member = member_of(p)
    order = order_of(member, p.get("order_id"))
    if order["order_state"] != "40" or order["evaluated"] == "1":
        raise Refused("该订单不能评价")
    try:
        goods_evaluate = json.loads(p.get("goods_evaluate", ""))
        store = json.loads(p.get("store_evaluate", ""))[0]
        points = [int(store[k]) for k in ("matchpoint", "servicepoint", "shippingspeed")]
    except (ValueError, KeyError, IndexError, TypeError):
        raise Refused("评价内容不完整")
    recs = {r["rec_id"]: r for r in order["goods"]}
    for item in goods_evaluate:
        rec = recs.get(str(item.get("rec_id")))
        if rec is None or str(item.get("points")) not in ("1", "0", "-1"):
            raise Refused("评价内容不完整")
        EVALUATIONS.append({"order_id": order["order_id"], "rec_id": rec["rec_id"], "goods_id": rec["goods_id"],
                            "points": str(item["points"]), "comment": item.get("comment", ""),
                            "anony": str(item.get("anony", "1")), "store_points": points})
    done = {e["rec_id"] for e in EVALUATIONS if e["order_id"] == order["order_id"]}
    if done >= set(recs):
        order["evaluated"] = "1"
    log("[评价] 订单 %s：%s" % (order["order_sn"], json.dumps(goods_evaluate, ensure_ascii=False)))
    return None, "评价成功"


def cmd_area(p, files):
    return [{"area_id": a["area_id"], "area_name": a["area_name"]} for a in DATA["areas"]
            if a["parent_id"] == p.get("area_parent_id", "0")]


ADDRESS_KEYS = ["true_name", "area_id", "city_id", "area_info", "address", "zip_code", "mob_phone"]


def cmd_address_list(p, files):
    member = member_of(p)
    return [{k: v for k, v in a.items() if k != "member_id"} for a in DATA["addresses"]
            if a["member_id"] == member["member_id"]]


def address_fields(p):
    if not all(p.get(k) for k in ("true_name", "area_id", "address", "mob_phone")):
        raise Refused("请填写完整的收货信息")
    return {k: p.get(k, "") for k in ADDRESS_KEYS}


def cmd_add_address(p, files):
    member = member_of(p)
    address = address_fields(p)
    address.update({"address_id": next_id("addresses", "address_id"), "member_id": member["member_id"],
                    "tel_phone": ""})
    DATA["addresses"].append(address)
    return None, "添加成功"


def cmd_upd_address(p, files):
    address_of(member_of(p), p.get("address_id")).update(address_fields(p))
    return None, "修改成功"


def cmd_del_address(p, files):
    DATA["addresses"].remove(address_of(member_of(p), p.get("address_id")))
    return None, "删除成功"


def cmd_user_share_info(p, files):
    member = member_of(p)
    if not p.get("platform_name"):
        raise Refused("分享平台不能为空")
    SHARES.append((member["member_id"], p["platform_name"]))
    log("[分享] 会员 %s 分享到 %s" % (member["member_id"], p["platform_name"]))
    return {"share_count": str(sum(1 for s in SHARES if s[0] == member["member_id"]))}, "分享成功"


def png(seed):
    """A small solid placeholder image whose colour follows the path."""
    color = bytes([(seed >> 16) & 0xFF | 0x40, (seed >> 8) & 0xFF | 0x40, seed & 0xFF | 0x40])
    raw = (b"\0" + color * 64) * 64

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def page(title, body):
    return ("<html><head><meta charset='utf-8'><title>%s</title></head><body><h3>%s</h3>%s</body></html>"
            % (title, title, body)).encode("utf-8")


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/mobile/api.php":
            return self.api(query, {})
        if url.path.startswith("/data/upload/"):
            body = UPLOADS.get(url.path) or png(zlib.crc32(url.path.encode()))
            return self.reply(200, body, "image/jpeg" if url.path in UPLOADS else "image/png")
        if url.path == "/index.php" and query.get("act") == "luckydraw":
            return self.reply(200, page("购物抽奖", "<p>购物满100元即可参加抽奖，赢取电动车等好礼。</p>"),
                              "text/html; charset=utf-8")
        if url.path == "/index.php" and query.get("act") == "goods":
            goods = find("goods", goods_id=query.get("goods_id", ""))
            if goods:
                return self.reply(200, page(goods["goods_name"], "<p>%s</p><img src='%s'>"
                                            % (goods["goods_description"], image("goods", goods["goods_id"], 2))),
                                  "text/html; charset=utf-8")
        self.reply(404, page("404", "页面不存在"), "text/html; charset=utf-8")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        kind = self.headers.get("Content-Type", "")
        params, files = {}, {}
        if kind.startswith("multipart/"):
            message = email.parser.BytesParser().parsebytes(b"Content-Type: " + kind.encode() + b"\r\n\r\n" + body)
            for part in message.get_payload():
                name = part.get_param("name", header="content-disposition")
                if part.get_filename():
                    files[name] = part.get_payload(decode=True)
                else:
                    params[name] = part.get_payload(decode=True).decode("utf-8")
        else:
            params = {k: v[0] for k, v in parse_qs(body.decode("utf-8")).items()}
        if urlparse(self.path).path != "/mobile/api.php":
            return self.reply(404, page("404", "页面不存在"), "text/html; charset=utf-8")
        self.api(params, files)

    def api(self, params, files):
        command = globals().get("cmd_" + params.get("commend", ""))
        with LOCK:
            try:
                if command is None:
                    raise Refused("未知的请求")
                result = command(params, files)
                data, msg = result if isinstance(result, tuple) else (result, "")
                answer = {"code": "200", "msg": msg, "data": data if data is not None else []}
            except Refused as refused:
                answer = {"code": refused.code, "msg": refused.msg, "data": []}
        scheme = "https" if isinstance(self.connection, ssl.SSLSocket) else "http"
        log("%s %s %s -> %s %s" % (scheme, self.headers.get("Host"), params.get("commend"), answer["code"],
                                   answer["msg"]))
        self.reply(200, json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def log_message(self, format, *args):
        pass


def certificate():
    """A certificate for the four names, made at start, and a trust store holding it for the JVM."""
    cert, key, trust = (os.path.join(DIR, n) for n in ("cert.pem", "key.pem", "trust.p12"))
    for path in (cert, key, trust):
        if os.path.exists(path):
            os.remove(path)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "7", "-subj",
                    "/CN=shop.example", "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS),
                    "-keyout", key, "-out", cert], check=True, capture_output=True)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "shop", "-file", cert, "-keystore", trust,
                    "-storetype", "PKCS12", "-storepass", "changeit"], check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


def main():
    os.makedirs(DIR, exist_ok=True)
    open(os.path.join(DIR, "server.log"), "w").close()
    context = certificate()
    ThreadingHTTPServer.allow_reuse_address = True
    https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    http = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    log("shop server: http://127.0.0.1:80 and https://127.0.0.1:443")
    http.serve_forever()


if __name__ == "__main__":
    main()
