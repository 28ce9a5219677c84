#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml and README.md).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: classes into
   target/classes (main) or target/test-classes (test only), resources into target/aar/<name>/res.
2. Pins the ids of the committed R.java files (app and com.alveno.websdk) with a generated
   values/public.xml for the resources that src/main/res defines, and links src/main/res with every
   AAR's res through Debian's aapt. The R classes aapt writes for the AAR packages are compiled;
   the one for the app package is dropped, the committed R stays.
3. Writes com/android/tools/test_config.properties for Robolectric.
4. Builds the stand-ins that are not Java source of the app: stubs/native (gcc), the TLS key pair
   of the stand-in server (keytool, a SAN for each host of stubs/hosts) and the server itself (javac).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
from xml.etree import ElementTree

BASE = os.path.abspath(sys.argv[1])
JAVA_HOME = sys.argv[2]
GSON = sys.argv[3]
TARGET = os.path.join(BASE, 'target')
RES = os.path.join(BASE, 'src', 'main', 'res')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
GEN_RES = os.path.join(TARGET, 'generated-res')
GEN_SRC = os.path.join(TARGET, 'generated-sources', 'aapt')
AP = os.path.join(TARGET, 'resources.ap_')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_FILES = ['src/main/java/tw/com/valrolin/tpech/R.java', 'src/main/java/com/alveno/websdk/R.java']
APP_PACKAGES = ['tw.com.valrolin.tpech', 'com.alveno.websdk']
VALUE_TAGS = {'string': 'string', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer', 'bool': 'bool',
              'attr': 'attr', 'plurals': 'plurals', 'drawable': 'drawable'}


def run(*cmd):
    subprocess.run(cmd, check=True)


def unpack_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith('.class') and not name.startswith('META-INF/'):
                z.extract(name, dest)


def unpack_aars():
    """Returns (package, res dir) of each main AAR with resources."""
    libs = []
    main = set()
    for scope, dest in (('main', os.path.join(TARGET, 'classes')), ('test', os.path.join(TARGET, 'test-classes'))):
        folder = os.path.join(TARGET, 'aars', scope)
        if not os.path.isdir(folder):
            continue
        for aar in sorted(os.listdir(folder)):
            if scope == 'test' and aar in main:
                continue
            main.add(aar)
            out = os.path.join(TARGET, 'aar', aar[:-4])
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            if os.path.isdir(os.path.join(out, 'libs')):
                jars += [os.path.join(out, 'libs', j) for j in os.listdir(os.path.join(out, 'libs')) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    unpack_classes(jar, dest)
            res = os.path.join(out, 'res')
            if scope == 'main' and os.path.isdir(res) and any(os.scandir(res)):
                for root, _, files in os.walk(res):
                    for f in files:
                        if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                            p = os.path.join(root, f)
                            text = open(p, encoding='utf-8').read()
                            fixed = re.sub(r'<id name=', '<item type="id" name=', text)
                            if fixed != text:
                                open(p, 'w', encoding='utf-8').write(fixed)
                package = ElementTree.parse(os.path.join(out, 'AndroidManifest.xml')).getroot().get('package')
                libs.append((package, res))
    return libs


def committed_ids():
    ids = {}
    for path in R_FILES:
        kind = None
        for line in open(os.path.join(BASE, path), encoding='utf-8'):
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
            if m and kind != 'styleable':
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined_resources():
    found = set()
    for folder in sorted(os.listdir(RES)) if os.path.isdir(RES) else []:
        kind = folder.split('-')[0]
        for f in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, f)
            if kind == 'values':
                for el in ElementTree.parse(path).getroot():
                    name = el.get('name')
                    if el.tag == 'item' and el.get('type'):
                        found.add((el.get('type'), name))
                    elif el.tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[el.tag], name))
                    elif el.tag == 'declare-styleable':
                        found.update(('attr', a.get('name')) for a in el if a.get('format'))
                continue
            found.add((kind, f.split('.')[0]))
            if f.endswith('.xml'):
                found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
    return found


def write_public_xml():
    ids = committed_ids()
    os.makedirs(os.path.join(GEN_RES, 'values'), exist_ok=True)
    public, declared = [], []
    for kind, name in sorted(defined_resources()):
        key = (kind, name.replace('.', '_'))
        if key in ids:
            public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[key]))
            if kind == 'id':
                declared.append('    <item type="id" name="%s"/>' % name)
    with open(os.path.join(GEN_RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n%s\n</resources>\n'
                  % ('\n'.join(declared), '\n'.join(public)))


def link(libs):
    shutil.rmtree(GEN_SRC, ignore_errors=True)
    os.makedirs(GEN_SRC)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', MANIFEST,
           '-S', GEN_RES, '-S', RES]
    for _, res in libs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', GEN_SRC, '-F', AP]
    packages = [p for p, _ in libs if p not in APP_PACKAGES]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    run(*cmd)
    for package in APP_PACKAGES:
        r = os.path.join(GEN_SRC, *package.split('.'), 'R.java')
        if os.path.exists(r):
            os.remove(r)


def test_config():
    folder = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as out:
        out.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                  % (AP, MANIFEST, APP_PACKAGES[0]))


def native():
    src = os.path.join(BASE, 'stubs', 'native')
    out = os.path.join(TARGET, 'native')
    os.makedirs(out, exist_ok=True)
    for c in sorted(os.listdir(src)) if os.path.isdir(src) else []:
        if c.endswith('.c'):
            inc = os.path.join(JAVA_HOME, 'include')
            run('gcc', '-shared', '-fPIC', '-O2', '-I', inc, '-I', os.path.join(inc, 'linux'),
                '-o', os.path.join(out, 'lib%s.so' % c[:-2]), os.path.join(src, c))


def tls():
    out = os.path.join(TARGET, 'stub-tls')
    server, trust = os.path.join(out, 'server.p12'), os.path.join(out, 'trust.p12')
    hosts_file = os.path.join(BASE, 'stubs', 'hosts')
    if os.path.exists(trust) and os.path.getmtime(trust) > os.path.getmtime(hosts_file):
        return
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    hosts = sorted({h for line in open(hosts_file)
                    if line.strip() and not line.startswith('#') for h in line.split()[1:]})
    keytool = os.path.join(JAVA_HOME, 'bin', 'keytool')
    run(keytool, '-genkeypair', '-alias', 'standin', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
        '-dname', 'CN=stand-in server', '-ext', 'SAN=' + ','.join('dns:' + h for h in hosts),
        '-storetype', 'PKCS12', '-keystore', server, '-storepass', 'changeit', '-keypass', 'changeit')
    cert = os.path.join(out, 'server.crt')
    run(keytool, '-exportcert', '-alias', 'standin', '-keystore', server, '-storepass', 'changeit',
        '-rfc', '-file', cert)
    run(keytool, '-importcert', '-noprompt', '-alias', 'standin', '-file', cert, '-storetype', 'PKCS12',
        '-keystore', trust, '-storepass', 'changeit')


def server():
    src = os.path.join(BASE, 'stubs', 'server', 'java')
    files = [os.path.join(r, f) for r, _, fs in os.walk(src) for f in fs if f.endswith('.java')]
    if files:
        out = os.path.join(TARGET, 'server-classes')
        run(os.path.join(JAVA_HOME, 'bin', 'javac'), '-nowarn', '-encoding', 'UTF-8', '-d', out, '-cp', GSON, *files)


if __name__ == '__main__':
    write_public_xml()
    link(unpack_aars())
    test_config()
    native()
    tls()
    server()
