#!/usr/bin/env python3
"""Stand-in for the Imbus timetable server and for Gdansk's live-departure (SIP) server.

Neither server can be had here. At start this builds a real timetable (the SQLite file the app reads) from
timetable.json, for the days around today, and serves:
  GET /timetable?client=...&mode=latest[&client_timestamp=yyyyMMddHHmmss]
      the zipped timetable when the client has none or an older one, else a <ServerMessage> reply;
  GET /sip?nodeId=...&route=...
      an HTML table of the next departures of that route from that stop, computed at the time of the request.
Times are local wall-clock times (the TZ environment variable applies). Usage: server.py [--port 8090]
"""
import datetime
import html
import http.server
import io
import json
import os
import re
import sqlite3
import struct
import sys
import tempfile
import urllib.parse
import zipfile

SERVICE = 'ZTM-GDA'
ALPHABET = 'AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŹŻ'  # CharIndex: A = 1 ... Ż = 32
SCHEMA = '''
CREATE TABLE Attribute (Name TEXT NOT NULL UNIQUE, Value TEXT);
CREATE TABLE DayCategory (Id TEXT, Title TEXT);
CREATE TABLE DayCategoryPeriod (DayCategoryId TEXT, `From` TEXT, `To` TEXT, Enabled INTEGER);
CREATE TABLE NodeLabel (Id TEXT, Text TEXT, ItemOrder INTEGER, FirstCharIndex INTEGER,
    LocationLatitude REAL, LocationLongitude REAL);
CREATE TABLE Node (Id TEXT, NodeLabelId TEXT, Service TEXT, LocationLatitude REAL, LocationLongitude REAL,
    Virtual INTEGER, NonPassenger INTEGER, Depot INTEGER, TicketZoneBorder INTEGER, OnDemand INTEGER);
CREATE TABLE Route (Id TEXT, Category TEXT, Service TEXT, Title TEXT, Description TEXT,
    ValidFrom TEXT, ValidTo TEXT, ItemOrder INTEGER);
CREATE TABLE RouteDirection (Id TEXT, RouteId TEXT, Title TEXT, ItemOrder INTEGER);
CREATE TABLE NodeTimetable (Id TEXT, RouteId TEXT, RouteDirectionId TEXT, NodeId TEXT, NodeLabelId TEXT,
    Title TEXT, ItemOrder INTEGER, Carrier TEXT, ValidFrom TEXT, ValidTo TEXT, Departures BLOB, Descriptions BLOB);
'''


def frame(code, data):
    return code.encode('ascii') + struct.pack('>i', len(data)) + data


def text(value):
    return value.encode('utf-16-be')


def collection(code, items):
    return frame(code, struct.pack('>i', len(items)) + b''.join(items))


def sort_key(value):
    return [ALPHABET.index(c) if c in ALPHABET else 100 + ord(c) for c in value.upper()]


def sql_date(day):
    return day.strftime('%Y-%m-%d 00:00:00') if day else None


def minutes(hhmm):
    hours, mins = hhmm.split(':')
    return int(hours) * 60 + int(mins)


def departure_minutes(first, last, every, offset):
    """Departure times (minutes after midnight) from first to last every 'every' minutes, shifted by offset;
    a last time before the first one runs past midnight."""
    start, end = minutes(first), minutes(last)
    if end < start:
        end += 24 * 60
    return [(t + offset) % (24 * 60) for t in range(start, end + 1, every)]


class Timetable:
    def __init__(self, data, now):
        self.now = now
        self.today = now.date()
        self.timestamp = now.strftime('%Y%m%d%H%M%S')
        self.data = data
        self.categories = {c['id']: c for c in data['dayCategories']}
        self.stops = {s['id']: s for s in data['stops']}
        self.routes = []  # (route id, route, valid from, valid to, directions: [(direction id, title, stop ids)])
        for index, route in enumerate(data['routes'], 1):
            valid_from = self.day(route['validFromDays'])
            valid_to = self.day(route['validToDays'])
            forward = route['stops']
            backward = list(reversed(forward))
            directions = [('%d-1' % index, self.stops[forward[-1]]['text'], forward),
                          ('%d-2' % index, self.stops[backward[-1]]['text'], backward)]
            self.routes.append((str(index), route, valid_from, valid_to, directions))

    def day(self, days):
        return None if days is None else self.today + datetime.timedelta(days=days)

    def category_of(self, day):
        return next(c for c in self.data['dayCategories'] if day.weekday() in c['weekdays'])

    @staticmethod
    def node_id(stop_id, direction_id):
        return stop_id + direction_id[-1]

    def times(self, route, category_id, stop_index):
        first, last, every = route['departures'][category_id]
        result = []
        footnote = route.get('footnote')
        offset = stop_index * route['minutesBetweenStops']
        for n, t in enumerate(departure_minutes(first, last, every, offset)):
            tag = footnote['code'] if footnote and n % footnote['every'] == footnote['every'] - 1 else ''
            result.append((t // 60, t % 60, tag))
        return result

    def departures_blob(self, route, stop_index):
        day_timetables = []
        for category in self.data['dayCategories']:
            day_category = frame('C', frame('I', text(category['id'])) + frame('L', text(category['title'])))
            times = [frame('T', bytes([h, m]) + text(tag)) for h, m, tag in self.times(route, category['id'], stop_index)]
            day_timetables.append(frame('D', day_category + collection('U', times)))
        return collection('E', day_timetables)

    @staticmethod
    def descriptions_blob(route):
        footnote = route.get('footnote')
        items = [frame('N', frame('O', text(footnote['code'])) + frame('P', text(footnote['text'])))] if footnote else []
        return collection('M', items)

    def write(self, path):
        db = sqlite3.connect(path)
        db.executescript(SCHEMA)
        db.execute('INSERT INTO Attribute VALUES (?, ?)', ('Timestamp', self.timestamp))
        for category in self.data['dayCategories']:
            db.execute('INSERT INTO DayCategory VALUES (?, ?)', (category['id'], category['title']))
        for days in range(-7, 15):
            day = self.day(days)
            db.execute('INSERT INTO DayCategoryPeriod VALUES (?, ?, ?, 1)',
                       (self.category_of(day)['id'], sql_date(day), sql_date(day + datetime.timedelta(days=1))))
        for order, stop in enumerate(sorted(self.data['stops'], key=lambda s: sort_key(s['text'])), 1):
            db.execute('INSERT INTO NodeLabel VALUES (?, ?, ?, ?, ?, ?)',
                       (stop['id'], stop['text'], order, ALPHABET.index(stop['text'][0].upper()) + 1,
                        stop['lat'], stop['lon']))
            for side, shift in (('1', 0.0001), ('2', -0.0001)):
                db.execute('INSERT INTO Node VALUES (?, ?, ?, ?, ?, 0, 0, 0, 0, 0)',
                           (stop['id'] + side, stop['id'], SERVICE, stop['lat'] + shift, stop['lon']))
        timetable_id = 0
        for order, (route_id, route, valid_from, valid_to, directions) in enumerate(self.routes, 1):
            db.execute('INSERT INTO Route VALUES (?, ?, ?, ?, ?, ?, ?, ?)',
                       (route_id, route['category'], SERVICE, route['title'], route['description'],
                        sql_date(valid_from), sql_date(valid_to), order))
            for direction_order, (direction_id, title, stop_ids) in enumerate(directions, 1):
                db.execute('INSERT INTO RouteDirection VALUES (?, ?, ?, ?)', (direction_id, route_id, title, direction_order))
                for stop_index, stop_id in enumerate(stop_ids):
                    timetable_id += 1
                    db.execute('INSERT INTO NodeTimetable VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
                               (str(timetable_id), route_id, direction_id, self.node_id(stop_id, direction_id), stop_id,
                                self.stops[stop_id]['text'], stop_index + 1, 'ZTM Gdańsk',
                                sql_date(valid_from), sql_date(valid_to),
                                self.departures_blob(route, stop_index), self.descriptions_blob(route)))
        db.commit()
        db.close()

    def next_departures(self, node_id, route_title, now, count=5):
        """The next departures of the route from the node: (direction title, departure time) in time order."""
        found = []
        for route_id, route, valid_from, valid_to, directions in self.routes:
            if route['title'] != route_title:
                continue
            for direction_id, title, stop_ids in directions:
                for stop_index, stop_id in enumerate(stop_ids):
                    if self.node_id(stop_id, direction_id) != node_id:
                        continue
                    for days in (0, 1):
                        day = now.date() + datetime.timedelta(days=days)
                        if (valid_from and day < valid_from) or (valid_to and day >= valid_to):
                            continue
                        for hour, minute, tag in self.times(route, self.category_of(day)['id'], stop_index):
                            departure = datetime.datetime.combine(day, datetime.time(hour, minute))
                            if departure >= now.replace(second=0, microsecond=0):
                                found.append((departure, title))
        return [(title, departure) for departure, title in sorted(found)[:count]]


class Handler(http.server.BaseHTTPRequestHandler):
    timetable = None
    zip_bytes = None

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        if url.path == '/timetable':
            self.timetable_reply(query)
        elif url.path == '/sip':
            self.sip_reply(query)
        else:
            self.reply(404, 'text/plain; charset=utf-8', 'Not found')

    def timetable_reply(self, query):
        client_timestamp = query.get('client_timestamp')
        if query.get('mode') != 'latest':
            self.reply(400, 'text/plain; charset=utf-8', 'Unknown mode')
        elif client_timestamp is not None and not re.fullmatch(r'\d{14}', client_timestamp):
            self.reply(400, 'text/plain; charset=utf-8', 'Invalid client_timestamp')
        elif client_timestamp is None or client_timestamp < self.timetable.timestamp:
            self.reply(200, 'application/zip', self.zip_bytes,
                       {'Content-Disposition': 'attachment; filename=%s.zip' % self.timetable.timestamp})
        else:
            message = '<ServerMessage>Rozkład jazdy jest aktualny.</ServerMessage>'
            self.reply(200, 'text/xml; charset=utf-8', message)

    def sip_reply(self, query):
        node_id, route = query.get('nodeId'), query.get('route')
        if not node_id or not route:
            self.reply(400, 'text/plain; charset=utf-8', 'nodeId and route are required')
            return
        now = datetime.datetime.now()
        departures = self.timetable.next_departures(node_id, route, now)
        if departures:
            rows = ''.join('<tr><td>%s</td><td>%s</td><td class="time">%s</td><td>%d min</td></tr>' % (
                html.escape(route), html.escape(title), departure.strftime('%H:%M'),
                (departure - now.replace(second=0, microsecond=0)) // datetime.timedelta(minutes=1)) for title, departure in departures)
            body = ('<table style="background: #fff;"><tr><th>Linia</th><th>Kierunek</th><th>Odjazd</th>'
                    '<th>Za</th></tr>%s</table>' % rows)
        else:
            body = '<p>Brak odjazdów linii %s z tego przystanku.</p>' % html.escape(route)
        self.reply(200, 'text/html; charset=utf-8', body)

    def reply(self, status, content_type, body, headers=None):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        sys.stderr.write('%s\n' % (format % args))


def main():
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 8090
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'timetable.json'), encoding='utf-8') as f:
        timetable = Timetable(json.load(f), datetime.datetime.now())
    with tempfile.TemporaryDirectory() as directory:
        path = os.path.join(directory, timetable.timestamp + '.db')
        timetable.write(path)
        buffer = io.BytesIO()
        with zipfile.ZipFile(buffer, 'w', zipfile.ZIP_DEFLATED) as archive:
            archive.write(path, timetable.timestamp + '.db')
    Handler.timetable, Handler.zip_bytes = timetable, buffer.getvalue()
    server = http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('timetable %s on http://localhost:%d' % (timetable.timestamp, port), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
