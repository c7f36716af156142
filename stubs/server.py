#!/usr/bin/env python3
"""Stand-in API server for this project (the community ordering app).

The servers the app calls can't be had, so this replaces them on this machine: the
/api/restaurant/ endpoints, the log endpoints /api/log/add and /api/log/read, the placeholder
images that stubs/data.json names, and /admin/Payment, a billing stand-in that always ends
unpaid. It is written from the app's callers and JSONParser's parsers, works over
stubs/data.json, and keeps its state (customers, orders, promo code uses, logs) in memory.
The path names the call; every host is served alike. It answers on 443 over HTTPS and on
3023 over plain HTTP.

Usage: server.py CERT.pem KEY.pem   (stubs/start runs it)
"""
import hashlib
import json
import re
import secrets
import smtplib
import ssl
import struct
import sys
import threading
import zlib
from datetime import date, datetime, timedelta
from email.message import EmailMessage
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlencode, urlsplit

DATA_TEXT = (Path(__file__).resolve().parent / "data.json").read_text(encoding="utf-8")
DATA = json.loads(DATA_TEXT)
IMAGES = set(re.findall(r"/images/[\w.-]+\.png", DATA_TEXT))
CUSTOMERS = {str(c["customerId"]): c for c in DATA["customers"]}
RESTAURANTS = DATA["restaurants"]
ORDERS = DATA["orders"]
PROMO_USES = {}  # (customerId, benefitCode) -> times used
LOGS = []        # entries of /api/log/add
LOCK = threading.Lock()
MAIL_SERVER = ("127.0.0.1", 3025)  # GreenMail, started by stubs/start

# How each caller reads the result code; 0 is success except for ERROR_CDE.
STATUS, ERR_CODE, TOP, STATUS_CODE, ERROR_CDE = range(5)
ROUTES = {}


class Bad(Exception):
    """A refused request; code is a server error code, one the app has an errorCode<code> string for."""

    def __init__(self, code):
        super().__init__(code)
        self.code = code


def api(path, convention):
    def register(handler):
        ROUTES["/api/" + path] = (convention, handler)
        return handler
    return register


def with_code(convention, code, body):
    if convention == STATUS:
        body["errorStatus"] = {"errorCode": code}
    elif convention == ERR_CODE:
        body["errorStatus"] = {"errCode": code}
    elif convention == TOP:
        body["errorCode"] = code
    elif convention == STATUS_CODE:
        body["statusCode"] = code
    else:  # CommunityGetEmailSetup: 1 is success, so a refusal can only be told by 0
        body["errorCode"] = 1 if code == 0 else 0
    return body


def need(args, *keys):
    values = [args.get(k) for k in keys]
    if any(v is None or str(v).strip() == "" for v in values):
        raise Bad(1)
    return values[0] if len(values) == 1 else values


def lookup(table, args, key, unknown_code=1):
    found = table.get(str(need(args, key)))
    if found is None:
        raise Bad(unknown_code)
    return found


def community(args):
    return lookup(DATA["communities"], args, "communityId")


def restaurant(args):
    return lookup(RESTAURANTS, args, "restaurantId")


def menu(args):
    found = restaurant(args)
    if str(need(args, "menuId")) != str(found["menuId"]):
        raise Bad(1)
    return found


def customer(args):
    return lookup(CUSTOMERS, args, "customerId", 8)


def customer_by_email(email):
    return next((c for c in CUSTOMERS.values() if c["email"].lower() == str(email).strip().lower()), None)


def addresses(value):
    """The app sends the addresses as a string holding a JSON array."""
    if value in (None, ""):
        return []
    try:
        parsed = json.loads(value) if isinstance(value, str) else value
    except ValueError:
        raise Bad(1)
    if not isinstance(parsed, list):
        raise Bad(1)
    return parsed


def places_as_ids(address):
    """Registration sends every address field as typed text. Addresses keep City, District and Hotel
    as ids with their names beside them (as the address screens store them), so a typed name is
    looked up; one that names no known place refuses the registration (code 12)."""
    kinds = (("City", "CityName", [(c["ID"], c["name"]) for c in DATA["cities"]]),
             ("District", "DistrictName", [(d["districtId"], d["name"]) for ds in DATA["districts"].values() for d in ds]),
             ("Hotel", "HotelName", [(h["hotelId"], h["hotelName"]) for c in DATA["communities"].values()
                                     for h in c["summary"]["hotels"]]))
    for key, name_key, places in kinds:
        text = str(address.get(key, "")).strip()
        if text and not text.isdigit():
            ids = [i for i, name in places if name.lower() == text.lower()]
            if not ids:
                raise Bad(12)
            address[key], address[name_key] = str(ids[0]), text
    return address


def stamp(text):
    try:
        return datetime.strptime(str(text).replace("-", "/").replace("T", " ")[:19], "%Y/%m/%d %H:%M:%S")
    except ValueError:
        return None


def newer(server_time, client_time):
    client = stamp(client_time)
    return client is None or stamp(server_time) > client


def send_mail(sender, receivers, subject, text):
    message = EmailMessage()
    message["From"], message["To"], message["Subject"] = sender, ", ".join(receivers), subject
    message.set_content(text)
    try:
        with smtplib.SMTP(*MAIL_SERVER, timeout=10) as smtp:
            smtp.send_message(message)
    except OSError as e:
        print("mail not sent:", e, file=sys.stderr)


# ---- Device set-up, languages, community -------------------------------------------------

@api("restaurant/RestaurantAuthorise", STATUS)
def restaurant_authorise(args):
    restaurant_id, email, password = need(args, "restaurantId", "email", "password")
    if not any(str(a["restaurantId"]) == str(restaurant_id).strip() and a["email"].lower() == str(email).strip().lower()
               and a["password"] == password for a in DATA["admins"]):
        raise Bad(2)
    return {}


@api("restaurant/DelivaGetCommunityAppLanguages", STATUS)
def community_app_languages(args):
    return {"Languages": community(args)["languages"]}


@api("restaurant/DelivaGetCommunityRestaurants", STATUS)
def community_restaurants(args):
    found = community(args)
    listed = ("restaurantId", "menuId", "customMenuName", "photo", "categoryDescription", "businessHoursCommunity",
              "isSupermarket", "zoneId", "isBusy", "isOtherSupermarket")
    restaurants = [{k: r[k] for k in listed} for r in RESTAURANTS.values() if r["communityId"] == found["summary"]["communityId"]]
    return dict(found["summary"], restaurants=restaurants)


@api("restaurant/getCities", ERR_CODE)
def cities(args):
    country = str(need(args, "countryId"))
    return {"citys": [c for c in DATA["cities"] if str(c["countryID"]) == country]}


@api("restaurant/getDistricts", ERR_CODE)
def districts(args):
    return {"districts": DATA["districts"].get(str(need(args, "cityId")), [])}


@api("restaurant/GetCommunityNews", STATUS)
def community_news(args):
    news = community(args)["news"]
    return {"NEWS": news["NEWS"].get(str(args.get("appLangId")), news["NEWS"]["0"]), "OTHER": news["OTHER"]}


@api("restaurant/CommunityGetEmailSetup", ERROR_CDE)
def email_setup(args):
    return {"emailList": community(args)["emailList"]}


@api("restaurant/CommunitySendEmails", TOP)
def send_emails(args):
    community(args)
    receivers = [r.strip() for r in str(args.get("receivers") or "").split(",") if r.strip()]
    if not receivers:
        raise Bad(11)
    sender, text = need(args, "sender", "message")
    send_mail(sender, receivers, "Message from a resident", text)
    return {}


# ---- Restaurant data and menu sync ---------------------------------------------------------

@api("restaurant/isUpdate", STATUS)
def is_update(args):
    found = restaurant(args)
    updated = newer(found["generalFeatures"]["lastUpdate"], args.get("time"))
    return {"isUpdate": updated, "message": "The menu of %s has changed." % found["customMenuName"] if updated else ""}


@api("restaurant/DelivaGetGeneralFeatures", STATUS)
def general_features(args):
    found = restaurant(args)
    return dict(found["generalFeatures"], restaurantId=found["restaurantId"])


@api("restaurant/DelivaGetGeneralFeatureLanguages", STATUS)
def general_feature_languages(args):
    return {"generalFeatureLanguages": restaurant(args)["generalFeatureLanguages"]}


# The menu sync steps (SyncDataActivity) each answer one part of a restaurant's data for its menu.
MENU_PARTS = {
    "DelivaGetMenuCategories": lambda r: {"restaurantID": r["restaurantId"], "menuCategories": r["menuCategories"]},
    "DelivaGetMenuCategoryLanguages": lambda r: {"menuCategoryLanguages": r["menuCategoryLanguages"]},
    "DelivaGetMenuItems": lambda r: {"restaurantId": r["restaurantId"], "menuItems": r["menuItems"]},
    "DelivaGetPopularItem": lambda r: {"items": r["popularItems"]},
    "DelivaGetHowCooked": lambda r: {"menuItems": r["howCooked"]},
    "DelivaGetOffersPromotions_V2": lambda r: {"collectionOffer": r["offers"]["collectionOffer"],
                                               "individualOffers": r["offers"]["individualOffers"],
                                               "lastSyncDate": r["offers"]["lastUpdate"]},
    "DelivaGetUpsell": lambda r: dict(r["upsell"]),
}
for name, part in MENU_PARTS.items():
    api("restaurant/" + name, STATUS)(lambda args, part=part: part(menu(args)))


def asked_restaurants(args):
    asked = need(args, "restaurants")
    if not isinstance(asked, list):
        raise Bad(1)
    return [(a, RESTAURANTS.get(str(a.get("restaurantId")))) for a in asked if isinstance(a, dict)]


@api("restaurant/CommunityIsUpdate", STATUS)
def community_is_update(args):
    community(args)
    return {"restaurants": [{"restaurantId": a.get("restaurantId"),
                             "isNeedUpdate": r is not None and newer(r["generalFeatures"]["lastUpdate"], a.get("time"))}
                            for a, r in asked_restaurants(args)]}


@api("restaurant/DelivaIsOffersUpdate_V2", STATUS)
def offers_update(args):
    answer = []
    for a, r in asked_restaurants(args):
        if r is None:
            continue
        updated = newer(r["offers"]["lastUpdate"], a.get("time"))
        offers_now = {"collectionOffer": r["offers"]["collectionOffer"], "individualOffers": r["offers"]["individualOffers"]}
        answer.append({"restaurantId": r["restaurantId"], "lastSyncDate": r["offers"]["lastUpdate"], "isNeedUpdate": updated,
                       "offers": offers_now if updated else None})
    return {"restaurants": answer}


# ---- Customers -------------------------------------------------------------------------------

def customer_info(found):
    return {k: v for k, v in found.items() if k != "password"}


@api("restaurant/DelivaRegister2", STATUS_CODE)
def register(args):
    email, password = need(args, "email", "password")
    email = str(email).strip()
    if customer_by_email(email) is not None:
        raise Bad(4)
    customer_id = str(max(int(i) for i in CUSTOMERS) + 1)
    CUSTOMERS[customer_id] = {
        "customerId": int(customer_id), "firstName": args.get("firstName", ""), "lastName": args.get("lastName", ""),
        "email": email, "password": password, "phone": args.get("phone", ""), "country": args.get("country", ""),
        "isPurchasedByCC": False, "requirePassForOrder": True, "customerCode": "",
        "addresses": [places_as_ids(a) for a in addresses(args.get("addresses"))]}
    return {}


@api("restaurant/DelivaLogin", STATUS)
def login(args):
    """Customer sign-in (UserLoginActivity): answers the customer as DelivaGetCustomerInfo2 does."""
    email, password = need(args, "email", "password")
    found = customer_by_email(email)
    if found is None or found["password"] != password:
        raise Bad(2)
    return customer_info(found)


@api("restaurant/DelivaForgotPassword", TOP)
def forgot_password(args):
    found = customer_by_email(need(args, "email"))
    if found is None:
        raise Bad(3)
    found["password"] = secrets.token_urlsafe(6)
    send_mail("no-reply@community.example", [found["email"]], "Your new password",
              "Your new password is: %s\n" % found["password"])
    return {}


@api("restaurant/DelivaGetCustomerInfo2", STATUS)
def get_customer_info(args):
    return customer_info(customer(args))


@api("restaurant/DelivaSetCustomerInfo2", TOP)
def set_customer_info(args):
    found = customer(args)
    others = [c for c in CUSTOMERS.values() if c is not found]
    email = str(args.get("email") or found["email"]).strip()
    if any(c["email"].lower() == email.lower() for c in others):
        raise Bad(4)
    code = str(args.get("customerCode") or "").strip()
    if code and any(c.get("customerCode", "").lower() == code.lower() for c in others):
        raise Bad(5)
    new_addresses = addresses(args["addresses"]) if "addresses" in args else found["addresses"]
    for key in ("firstName", "lastName", "phone", "country", "requirePassForOrder"):
        if key in args:
            found[key] = args[key]
    found.update(email=email, addresses=new_addresses, customerCode=code or found.get("customerCode", ""))
    return {}


@api("restaurant/DelivaChangePassword", TOP)
def change_password(args):
    found = customer(args)
    old, new = need(args, "oldPassword", "newPassword")
    if found["password"] != old:
        raise Bad(9)
    found["password"] = new
    return {}


@api("restaurant/DelivaGetCustomerOrders", STATUS)
def customer_orders(args):
    customer_id = str(customer(args)["customerId"])
    mine = [o for o in ORDERS if str(o["customerId"]) == customer_id]
    return {"orders": sorted(mine, key=lambda o: o["ReceivedTimeLocal"], reverse=True)}


# ---- Promo codes -----------------------------------------------------------------------------

@api("restaurant/DelivaPromoCodeValidation", ERR_CODE)
def promo_code_validation(args):
    customer_id = str(customer(args)["customerId"])
    code = str(need(args, "promoCode")).strip().upper()
    promo = next((p for p in community(args)["promoCodes"] if p["benefitCode"] == code), None)
    if promo is None:
        raise Bad(6)
    used = PROMO_USES.get((customer_id, code), 0)
    if not promo["isActive"] or promo["benefitExpirationDate"] < date.today().isoformat() or used >= promo["numbersOfUse"]:
        raise Bad(7)
    PROMO_USES[(customer_id, code)] = used + 1
    return dict(promo, usedTimes=used + 1, isValid=True)


@api("restaurant/DelivaGetPromoInfo", ERR_CODE)
def promo_info(args):
    customer_id = str(customer(args)["customerId"])
    return {"benefits": [dict(p, usedTimes=PROMO_USES[(customer_id, p["benefitCode"])])
                         for p in community(args)["promoCodes"] if (customer_id, p["benefitCode"]) in PROMO_USES]}


# ---- Credits (PurchaseOptionsFragment) ------------------------------------------------------

@api("restaurant/DelivaGetCreditOptions", STATUS)
def credit_options(args):
    return {"data": community(args)["creditOptions"]}


@api("restaurant/DelivaGetPointsRestrictionSetting", STATUS)
def points_restriction_setting(args):
    return {"data": {"pointsRestrictionSetting": community(args)["pointsRestrictionSetting"]}}


@api("restaurant/DelivaGetTransactionHistory", STATUS)
def transaction_history(args):
    """A customer's credit transactions, newest first, and the balance they add up to."""
    found = customer(args).get("transactions", [])
    return {"transactionHistory": sorted(found, key=lambda t: t["date"], reverse=True), "currentBalance": balance(found)}


def balance(transactions):
    return sum(t["credit"] - t["debit"] for t in transactions)


# ---- Orders and combos (OrderConfirmationFragment, ComboCategoryFragment) --------------------

def one(found):
    """The first of found, or a refused request."""
    for f in found:
        return f
    raise Bad(1)


@api("restaurant/DelivaGetComboItem", STATUS)
def combo_item(args):
    """A combo menu item's categories and the builders (menu items, with their extra price) that fill them."""
    found = restaurant(args)
    combo = found.get("combos", {}).get(str(need(args, "menuItemId")))
    if combo is None:
        raise Bad(1)
    return {"restaurantId": found["restaurantId"], "categories": combo["categories"], "comboBuilders": combo["comboBuilders"]}


def priced(found, line):
    """One cart line as the items parseJSONStringToOrderDetailsSuccessful reads, priced from the menu data."""
    price = lambda item_id: one(m["price"] for m in found["menuItems"] if m["menuItemId"] == int(item_id))
    kind, offer_id = line.get("promotionType") or "", int(line.get("offerId") or 0)
    base = {"promotionType": kind, "offerId": offer_id, "isUpSell": bool(line.get("isUpSell")), "subMenuItemId": 0,
            "pricingFormat": int(line.get("pricingFormat") or 1), "subItems": None, "quantity": int(line["quantity"]),
            "discount": 0, "freeItemId": 0, "freeFromItemId": 0, "note": str(line.get("note") or ""), "isCombo": False}
    if base["quantity"] < 1:
        raise Bad(1)
    if kind == "collection":
        offer = one(o for o in found["offers"]["collectionOffer"] or [] if o["offerId"] == offer_id)
        return [dict(base, itemId=i["itemId"], price=price(i["itemId"]), discount=i["discount"]) for i in offer["items"]]
    if kind in ("item", "free"):
        offer = one(o for o in found["offers"]["individualOffers"] or [] if o["offerId"] == offer_id and o["discountType"] == kind)
        free = dict(base, itemId=offer["itemDiscountId"], price=price(offer["itemDiscountId"]), discount=offer["discountNumber"])
        if kind == "item":
            return [free]
        return [dict(base, itemId=offer["itemBuyId"], price=price(offer["itemBuyId"]), freeItemId=offer["itemDiscountId"]),
                dict(free, freeFromItemId=offer["itemBuyId"])]
    category_id = int(line.get("categoryId") or 0)
    if category_id:
        category = one(c for c in found["menuCategories"] if c["menuCategoryID"] == category_id)
        items = "#".join(str(m["menuItemId"]) for m in found["menuItems"] if m["menuCategoryId"] == category_id)
        return [dict(base, itemId=category_id, price=category.get("price", 0), subItems=items)]
    item_id = int(line["itemId"])
    if base["isUpSell"]:
        return [dict(base, itemId=item_id, price=one(u["upsellPrice"] for u in found["upsell"]["items"] or [] if u["id"] == item_id))]
    if line.get("isCombo"):
        builders = found.get("combos", {}).get(str(item_id), {}).get("comboBuilders", [])
        chosen = [one(b for b in builders if b["comboBuilderId"] == str(c)) for c in line.get("comboBuilders") or []]
        return [dict(base, itemId=item_id, price=price(item_id), isCombo=True,
                     comboBuilders=[{"menuItemId": b["menutItemId"], "price": b["price"]} for b in chosen])]
    return [dict(base, itemId=item_id, price=price(item_id))]


def promo_percent(args, customer_id, found):
    """The percent of the customer's validated discount promo whose scope covers this restaurant, else 0."""
    service = "supermaket" if found["isSupermarket"] else "fooddelivery"
    for p in community(args)["promoCodes"]:
        services, _, ids = p["benefitScope"].partition("/")
        if ((customer_id, p["benefitCode"]) in PROMO_USES and p["benefitType"] == "discountpercent" and p["isActive"]
                and p["benefitExpirationDate"] >= date.today().isoformat()
                and ("*" in services or service in services.split(",")) and ("*" in ids or str(found["restaurantId"]) in ids.split(","))):
            return int(p["benefitAmount"])
    return 0


@api("restaurant/DelivaSubmitOrder", STATUS)
def submit_order(args):
    """Prices one restaurant's part of the cart from the menu data, stores it as the customer's order (which
    DelivaGetCustomerOrders then lists) and answers it in the shape parseJSONObjectToOrderConfirm reads.
    orderTotal is the sum after item discounts; promo and card percents and the fee are given beside it."""
    found_customer, found = customer(args), restaurant(args)
    lines, method = need(args, "items", "paymentMethod")
    items = [i for line in lines for i in priced(found, line)]
    if not items:
        raise Bad(1)
    total = round(sum((i["price"] * (100 - i["discount"]) / 100 + sum(b["price"] for b in i.get("comboBuilders", [])))
                      * i["quantity"] for i in items), 2)
    delivery, now, features = int(args.get("delivaType") or 0) == 1, datetime.now(), found["generalFeatures"]
    later = lambda minutes: (now + timedelta(minutes=minutes)).strftime("%Y-%m-%d %H:%M:%S")
    shipping = args.get("shippingInfo") or {}
    summary = community(args)["summary"]
    info = {"receivedTimeString": later(0), "requestedTimeString": args.get("requestedTime") or None, "delivaType": int(delivery),
            "OrderName": str(args.get("orderName") or ""), "paymentMethod": method, "orderNote": str(args.get("orderNote") or ""),
            "shippingInfo": {k: str(shipping.get(k) or "") for k in ("firstName", "lastName", "address", "phone")}, "items": items,
            "ccDiscount": summary["CCDiscount"] if method == "cc" and not found_customer["isPurchasedByCC"] else 0,
            "fee": features["deliveryFee"] if delivery else 0,
            "promoDiscount": promo_percent(args, str(found_customer["customerId"]), found)}
    order_id = str(200001 + len(ORDERS))
    credits_used = float(args.get("creditsUsed") or 0)
    if credits_used > balance(found_customer.get("transactions", [])):
        raise Bad(13)
    if credits_used > 0:
        found_customer.setdefault("transactions", []).append({"date": now.strftime("%Y-%m-%dT%H:%M:%S.000Z"), "source": "Order " + order_id,
                                                              "credit": 0, "debit": credits_used})
    menu, categories = {m["menuItemId"]: m for m in found["menuItems"]}, {c["menuCategoryID"]: c for c in found["menuCategories"]}
    offers = {o["offerId"]: o["name"] for o in found["offers"]["collectionOffer"] or []}
    history = []  # a combo's builders follow it as lines of their own
    for i in items:
        history += [i] + [dict(i, itemId=b["menuItemId"], price=b["price"], discount=0) for b in i.get("comboBuilders", [])]
    ORDERS.append({
        "customerId": found_customer["customerId"], "RestaurantID": found["restaurantId"], "OrderName": info["OrderName"],
        "orderId": order_id, "currentStep": 1, "StepName": "Authorizing", "Delivery": "Delivery" if delivery else "Collection",
        "ReceivedTimeLocal": later(0), "RequestedTimeLocal": info["requestedTimeString"] or "",
        "EstimateDeliveryTime": later(features["avgDeliveryTime"] if delivery else features["avgCookedTime"]),
        "EstTimeForKitchenLocal": later(features["avgCookedTime"]), "paymentType": method,
        "FirstNameShipping": info["shippingInfo"]["firstName"], "LastNameShipping": info["shippingInfo"]["lastName"],
        "AddressShipping": info["shippingInfo"]["address"], "PhoneShipping": info["shippingInfo"]["phone"],
        "NotesShipping": info["orderNote"], "orderTotal": total, "isLastStep": False, "IsDeclined": False,
        "ccDiscount": info["ccDiscount"], "fee": info["fee"], "promoDiscount": info["promoDiscount"], "purchasedPoints": 0,
        "isCreditPurchase": False, "isFeedbacked": False,
        "newItems": [{"promotionType": i["promotionType"], "OfferId": i["offerId"], "Price": i["price"],
                      "itemName": menu.get(i["itemId"], categories.get(i["itemId"], {})).get("name", ""),
                      "CollectionOfferName": offers.get(i["offerId"], ""), "freeItemId": i["freeItemId"],
                      "freeFromItemId": i["freeFromItemId"], "FreeItemName": menu.get(i["freeItemId"], {}).get("name", ""),
                      "isUpSell": i["isUpSell"], "priceFormatId": i["pricingFormat"], "subMenuItemId": 0, "SubItems": i["subItems"],
                      "orderDetailId": n + 1, "itemId": i["itemId"], "quantity": i["quantity"], "discount": i["discount"],
                      "ExtraNote": i["note"], "IsDeclined": False, "normalImage": menu.get(i["itemId"], {}).get("image", ""),
                      "description": menu.get(i["itemId"], {}).get("description", "")} for n, i in enumerate(history)]})
    return {"orderId": order_id, "orderTotal": total, "estimatedDeliveryTime": ORDERS[-1]["EstimateDeliveryTime"], "orderInfo": info}


# ---- Log server ------------------------------------------------------------------------------

@api("log/add", STATUS)
def log_add(args):
    channel, text = need(args, "logChannel", "logMessage")
    LOGS.append({"logChannel": channel, "logEvent": args.get("logEvent", ""), "logType": args.get("logType", ""),
                 "logMessage": text, "createdAt": datetime.now().isoformat(timespec="milliseconds")})
    return {}


@api("log/read", STATUS)
def log_read(args):
    channel = (args.get("filters") or {}).get("logChannel") or {}
    pattern = re.compile(channel.get("$regex", ""), re.I if "i" in channel.get("$options", "") else 0)
    opts = args.get("opts") or {}
    skip, limit = int(opts.get("skip", 0)), int(opts.get("limit", 50))
    newest_first = (opts.get("sort") or {}).get("createdAt", -1) == -1
    found = sorted((e for e in LOGS if pattern.search(e["logChannel"])), key=lambda e: e["createdAt"], reverse=newest_first)
    return {"data": found[skip:skip + limit]}


# ---- Payment page and images ---------------------------------------------------------------

def payment_page(query):
    """Billing stand-in: takes no payment and always sends the app back unpaid."""
    back = "exampleshop://return?" + urlencode([("isPurchasedByCC", "False")] + [("orderId", o) for o in query.get("orderId", [])])
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
            "<p>Payment stand-in: no payment is taken; the order stays unpaid.</p>"
            "<p><a href=\"%s\">Back to the app</a></p><script>window.location.href = %s;</script></body></html>"
            % (escape(back), json.dumps(back)))


def png(name, size=32):
    """A solid square whose colour comes from the image's name."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = (b"\0" + hashlib.md5(name.encode()).digest()[:3] * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # answers the app's HTTP client's "Expect: 100-continue" at once

    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer()

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8") if length else ""
        if url.path in IMAGES:
            return self.send(200, "image/png", png(url.path))
        if url.path == "/admin/Payment":
            query.update(parse_qs(raw, keep_blank_values=True))
            return self.send(200, "text/html; charset=utf-8", payment_page(query).encode("utf-8"))
        route = ROUTES.get(url.path)
        if route is None:
            return self.send(404, "application/json; charset=utf-8", b'{"error":"not found"}')
        convention, handler = route
        args = {k: v[0] if len(v) == 1 else v for k, v in query.items()}
        try:
            if raw.lstrip().startswith(("{", "[")):  # a JSON body; a form body is never so
                body = json.loads(raw)
                if not isinstance(body, dict):
                    raise Bad(1)
                args.update(body)
            else:
                args.update({k: v[0] if len(v) == 1 else v for k, v in parse_qs(raw, keep_blank_values=True).items()})
            with LOCK:
                result = with_code(convention, 0, handler(args))
        except (ValueError, TypeError, AttributeError, re.error):  # a body of the wrong shape
            result = with_code(convention, 1, {})
        except Bad as e:
            result = with_code(convention, e.code, {})
        self.send(200, "application/json; charset=utf-8", json.dumps(result).encode("utf-8"))


def serve(port, tls=None):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    if tls:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(*tls)
        server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    return threading.Thread(target=server.serve_forever, daemon=True)


if __name__ == "__main__":
    threads = [serve(443, (sys.argv[1], sys.argv[2])), serve(3023)]
    for t in threads:
        t.start()
    print("stand-in API server on 443 (https) and 3023 (http)", flush=True)
    for t in threads:
        t.join()
