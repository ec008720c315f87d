#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): turns the AAR dependencies into class-path
classes, links src/main/res with the AARs' resources through Debian's aapt, writes the R classes
and Robolectric's test_config.properties.

usage: android-resources.py BASEDIR MAIN_AARS_FILE TEST_AARS_FILE
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

base, main_list, test_list = sys.argv[1:4]
target = os.path.join(base, 'target')
src_main = os.path.join(base, 'src', 'main')
java_root = os.path.join(src_main, 'java')
gen_root = os.path.join(target, 'generated-sources', 'r')
aar_root = os.path.join(target, 'aars')
manifest = os.path.join(src_main, 'AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.meltarix.portal.android.onlinestorage'
# the file module's own resources, read through its R
MODULE_PACKAGE, module_res = 'com.meltarix.portal.android.onlinestorage.module', os.path.join(src_main, 'res-module')


def read_list(path):
    text = open(path).read().strip() if os.path.exists(path) else ''
    return [p for p in text.split(os.pathsep) if p]


main_aars, test_aars = read_list(main_list), read_list(test_list)
inputs = hashlib.md5()
for f in [__file__, manifest] + main_aars + test_aars:
    inputs.update(f.encode())
for f in (__file__, manifest):
    inputs.update(open(f, 'rb').read())
for d in ('res', 'res-module', 'assets'):
    for root, _, files in sorted(os.walk(os.path.join(src_main, d))):
        for f in sorted(files):
            p = os.path.join(root, f)
            inputs.update(p.encode())
            inputs.update(open(p, 'rb').read())
stamp_file = os.path.join(target, 'android-resources.stamp')
if os.path.exists(stamp_file) and open(stamp_file).read() == inputs.hexdigest() \
        and os.path.exists(os.path.join(target, 'resources.ap_')):
    sys.exit(0)


def rewrite_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    return text


def rewrite_res(res, macros):
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            text = open(p, encoding='utf-8').read()
            if os.path.basename(root).startswith('values'):
                for name, body in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                    macros[name] = body.strip()
                text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
                text = rewrite_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(p, 'w', encoding='utf-8').write(text)


def expand_macros(res, macros):
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml'):
                p = os.path.join(root, f)
                text = open(p, encoding='utf-8').read()
                new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                if new != text:
                    open(p, 'w', encoding='utf-8').write(new)


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_root, name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry != 'META-INF/MANIFEST.MF':
                        z.extract(entry, classes_dir)
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
    return out, package


shutil.rmtree(aar_root, ignore_errors=True)
os.makedirs(aar_root)
libraries, macros = [], {}
for aars, classes in ((main_aars, 'classes'), (test_aars, 'test-classes')):
    for aar in aars:
        out, package = unpack(aar, os.path.join(target, classes))
        res = os.path.join(out, 'res')
        if classes == 'classes' and os.path.isdir(res) and os.listdir(res):
            rewrite_res(res, macros)
            libraries.append((res, package, os.path.join(out, 'R.txt')))
for res, _, _ in libraries:
    expand_macros(res, macros)

symbols_dir = os.path.join(target, 'aapt')
shutil.rmtree(symbols_dir, ignore_errors=True)
os.makedirs(symbols_dir)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-S', os.path.join(src_main, 'res'), '-S', module_res]
for res, _, _ in libraries:
    cmd += ['-S', res]
if os.path.isdir(os.path.join(src_main, 'assets')):
    cmd += ['-A', os.path.join(src_main, 'assets')]
cmd += ['-I', framework, '-J', symbols_dir, '--custom-package', APP_PACKAGE,
        '--output-text-symbols', symbols_dir, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)

# R.txt rows: "int attr name 0x7f040000" or "int[] styleable Name { 0x..., ... }"
symbols = {}
for line in open(os.path.join(symbols_dir, 'R.txt')):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    symbols.setdefault(rtype, {})[name] = (kind, value)


def write_r(package, wanted):
    """wanted: {type: set(names)} or None for every symbol. Inner classes that a committed
    R$type.java of the package holds are left out: that file stands in for them."""
    pkg_dir = os.path.join(java_root, *package.split('.'))
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(symbols):
        if os.path.exists(os.path.join(pkg_dir, 'R$%s.java' % rtype)):
            continue
        names = [n for n in sorted(symbols[rtype]) if wanted is None or n in wanted.get(rtype, ())]
        if not names:
            continue
        lines.append('  public static final class %s {' % rtype)
        for n in names:
            kind, value = symbols[rtype][n]
            if kind == 'int[]':
                lines.append('    public static final int[] %s = %s;' % (n, value))
            else:
                lines.append('    public static final int %s = %s;' % (n, value))
        lines.append('  }')
    lines.append('}')
    out = os.path.join(gen_root, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, 'R.java'), 'w').write('\n'.join(lines) + '\n')


shutil.rmtree(gen_root, ignore_errors=True)
write_r(APP_PACKAGE, None)
module_symbols = {}
for root, _, files in os.walk(module_res):
    for f in files:
        text = open(os.path.join(root, f), 'rb').read().decode('utf-8', 'replace')
        if os.path.basename(root).startswith('values'):
            for rtype, name in re.findall(r'<(string|color|dimen|plurals)\s+name="([^"]+)"', text):
                module_symbols.setdefault(rtype, set()).add(name)
        else:
            module_symbols.setdefault(os.path.basename(root).split('-')[0], set()).add(f.split('.')[0])
        module_symbols.setdefault('id', set()).update(re.findall(r'"@\+id/([^"]+)"', text))
write_r(MODULE_PACKAGE, module_symbols)
for res, package, rtxt in libraries:
    if package == APP_PACKAGE or not os.path.exists(rtxt):
        continue
    wanted = {}
    for line in open(rtxt):
        parts = line.split(' ')
        if len(parts) >= 3:
            wanted.setdefault(parts[1], set()).add(parts[2])
    if wanted:
        write_r(package, wanted)

os.makedirs(os.path.join(target, 'test-classes', 'com', 'android', 'tools'), exist_ok=True)
with open(os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % manifest)
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_custom_package=%s\n' % APP_PACKAGE)
open(stamp_file, 'w').write(inputs.hexdigest())
