#!/usr/bin/env python3
"""Stand-in for the app's server and for the Blogger feeds it reads, on this machine only.

It loads blogs, posts and news from the JSON files named on its command line and builds every
answer from what it holds. A post names its blog by blogId. A blog or post with an "_id" is on the
app's server; one without is only in Blogger's feeds (a post until the app pushes it with POST
posts/add). Publish requests are kept too, and GET blogs/requests lists them.

    python3 stubs/server.py [--port 18642] [--blogs F] [--posts F] [--news F]
"""
import argparse
import itertools
import json
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit
from xml.sax.saxutils import escape, quoteattr

HERE = __file__.rsplit('/', 1)[0] if '/' in __file__ else '.'
lock = threading.Lock()
store = {'blogs': [], 'posts': [], 'news': [], 'requests': []}
counter = itertools.count(1)


def when(text):
    return datetime.fromisoformat(text)


def newest_first(items):
    return sorted(items, key=lambda item: when(item['createdOn']), reverse=True)


def since(items, time):
    return [i for i in newest_first(items) if '_id' in i and (not time or when(i['createdOn']) > when(time))]


def bare(url):
    url = url.split('://', 1)[-1]
    return url[4:].rstrip('/') if url.startswith('www.') else url.rstrip('/')


def blog_by(key, value):
    return next((b for b in store['blogs'] if b.get(key) == value), None)


def with_blog(post):
    return dict(post, blogger=blog_by('blogId', post['blogger']))


def new_id(prefix):
    return 'new-%s%d' % (prefix, next(counter))


def feed(blog, start, count):
    posts = newest_first(p for p in store['posts'] if p['blogger'] == blog['blogId'])
    out = ["<?xml version='1.0' encoding='UTF-8'?>",
           "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:openSearch='http://a9.com/-/spec/opensearchrss/1.0/'"
           " xmlns:gd='http://schemas.google.com/g/2005' xmlns:media='http://search.yahoo.com/mrss/'>",
           '<id>tag:blogger.com,1999:blog-%s</id>' % blog['blogId'],
           "<title type='text'>%s</title>" % escape(blog['title']),
           "<link rel='alternate' type='text/html' href=%s/>" % quoteattr(blog['url']),
           '<author><name>%s</name><gd:image rel=\'http://schemas.google.com/g/2005#thumbnail\' src=%s/></author>'
           % (escape(blog['blogger']), quoteattr(blog.get('image', ''))),
           '<openSearch:totalResults>%d</openSearch:totalResults>' % len(posts),
           '<openSearch:startIndex>%d</openSearch:startIndex>' % start,
           '<openSearch:itemsPerPage>%d</openSearch:itemsPerPage>' % count]
    for post in posts[max(start, 1) - 1:max(start, 1) - 1 + count]:
        out += ['<entry>', '<id>tag:blogger.com,1999:blog-%s.post-%s</id>' % (blog['blogId'], post['postId']),
                '<published>%s</published>' % post['createdOn'],
                "<title type='text'>%s</title>" % escape(post['title']),
                "<content type='html'>%s</content>" % escape(post['content']),
                "<link rel='alternate' type='text/html' href=%s/>" % quoteattr(post['url'])]
        if post.get('image'):
            out.append("<media:thumbnail url=%s height='72' width='72'/>" % quoteattr(post['image']))
        out.append('</entry>')
    return '\n'.join(out + ['</feed>'])


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind='application/json'):
        data = (body if isinstance(body, str) else json.dumps(body)).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', kind + '; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def found(self, items):
        self.answer(200, {'status': 200, 'data': {'response': items}})

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [unquote(p) for p in url.path.split('/')[1:]]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with lock:
            if parts[:2] == ['blogs', 'since']:
                return self.found(since(store['blogs'], '/'.join(parts[2:])))
            if parts[:2] == ['posts', 'since']:
                return self.found([with_blog(p) for p in since(store['posts'], '/'.join(parts[2:]))])
            if parts == ['blogs', 'requests']:
                return self.found(store['requests'])
            if parts[0] == 'feeds' and parts[-2:] == ['posts', 'default']:
                if len(parts) == 3:
                    blog = next((b for b in store['blogs'] if bare(b['url']) == bare(query.get('url', ''))), None)
                else:
                    blog = blog_by('blogId', parts[1])
                if blog is None:
                    return self.answer(404, 'No such blog', 'text/plain')
                start, count = int(query.get('start-index', 1)), int(query.get('max-results', 25))
                return self.answer(200, feed(blog, start, count), 'application/atom+xml')
        self.answer(404, {'status': 404, 'message': 'Not found'})

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'null')
        except ValueError:
            return self.answer(400, {'status': 400, 'message': 'Body is not JSON'})
        with lock:
            if self.path == '/posts/add':
                blog = blog_by('_id', body.get('blogger'))
                if blog is None:
                    return self.answer(404, {'status': 404, 'message': 'No such blog'})
                post = next((p for p in store['posts'] if p['postId'] == body.get('postId')), None)
                if post is None:
                    post = dict(body, blogger=blog['blogId'])
                    store['posts'].append(post)
                post.setdefault('_id', new_id('p'))
                return self.answer(201, {'status': 201, 'data': {'response': with_blog(post)}})
            if self.path == '/blogs/request':
                request = dict(body, _id=new_id('r'))
                store['requests'].append(request)
                return self.answer(201, {'status': 201, 'data': {'response': request}})
            if self.path == '/news/select':
                news = sorted(store['news'], key=lambda n: n['id'], reverse=body.get('order_by', 'id').startswith('-'))
                columns = body.get('columns', ['*'])
                if '*' not in columns:
                    news = [{c: n.get(c) for c in columns} for n in news]
                return self.answer(200, news[:body.get('limit', len(news))])
        self.answer(404, {'status': 404, 'message': 'Not found'})

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    parser.add_argument('--port', type=int, default=18642)
    for name in ('blogs', 'posts', 'news'):
        parser.add_argument('--' + name, default='%s/data/%s.json' % (HERE, name))
    args = parser.parse_args()
    for name in ('blogs', 'posts', 'news'):
        with open(getattr(args, name), encoding='utf-8') as f:
            store[name] = json.load(f)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('Serving on http://127.0.0.1:%d/' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
