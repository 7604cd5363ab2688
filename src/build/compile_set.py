#!/usr/bin/env python3
"""The compile set of src/main/java, worked out with javac.

  python3 src/build/compile_set.py          error count per package for the whole tree
  python3 src/build/compile_set.py --update  rewrite left-out.txt: the files that don't compile yet,
                                             with those that need them (repeated until the rest compiles)

Needs a build first (mvn generate-sources: R.java, the AARs' classes and the class path).
"""
import collections, os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
target = os.path.join(root, 'target')
os.chdir(root)

def sh(*cmd):
    return subprocess.run(cmd, capture_output=True, text=True)

cp_file = os.path.join(target, 'compile-set.cp')
sh('mvn', '-B', '-q', '-o', 'generate-sources', 'dependency:build-classpath',
   '-Dmdep.outputFile=' + cp_file, '-Dmdep.includeScope=compile')
cp = [p for p in open(cp_file).read().strip().split(os.pathsep) if not p.endswith('.aar')]
aar_classes = os.path.join(target, 'compile-set-aar-classes')
sh('rm', '-rf', aar_classes)
for d in sorted(os.listdir(os.path.join(target, 'aar'))):
    j = os.path.join(target, 'aar', d, 'classes.jar')
    if os.path.isfile(j):
        sh('unzip', '-qo', j, '-x', 'META-INF/*', 'module-info.class', '-d', aar_classes)
cp.append(aar_classes)
lombok = [p for p in cp if '/org/projectlombok/' in p]

def java_files(top):
    for base, _, names in os.walk(top):
        for n in names:
            if n.endswith('.java'):
                yield os.path.relpath(os.path.join(base, n), root)

main = sorted(java_files('src/main/java'))
extra = sorted(list(java_files('target/generated-sources/r')) + list(java_files('stubs/java')))
ERR = re.compile(r'^(\S+\.java):\d+: error: ')

def javac(files):
    out = os.path.join(target, 'compile-set-out')
    args = os.path.join(target, 'compile-set.args')
    with open(args, 'w') as f:
        f.write('\n'.join(files))
    r = sh('javac', '-d', out, '-cp', os.pathsep.join(cp), '-processorpath', os.pathsep.join(lombok),
           '-implicit:none', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '1000000',
           '@' + args)
    errors = collections.Counter()
    for line in r.stderr.splitlines():
        m = ERR.match(line)
        if m:
            errors[os.path.relpath(m.group(1), root)] += 1
    return errors

def package(path):
    return os.path.dirname(path).replace('src/main/java/', '').replace('/', '.')

if '--update' not in sys.argv:
    errors = javac(main + extra)
    per = collections.Counter()
    for f, n in errors.items():
        per[package(f)] += n
    for p, n in sorted(per.items()):
        print(f'{n:7d}  {p}')
    print(f'{sum(errors.values()):7d}  errors in {len(errors)} files ({len(main)} files in src/main/java)')
    sys.exit(0)

left_out = set()
while True:
    errors = javac([f for f in main if f not in left_out] + extra)
    bad = {f for f in errors if f.startswith('src/main/java/')}
    outside = {f for f in errors if f not in bad}
    if outside:
        sys.exit('errors outside src/main/java: ' + ', '.join(sorted(outside)))
    if not bad:
        break
    left_out |= bad
    print(f'{len(left_out)} left out so far', file=sys.stderr)
with open('left-out.txt', 'w') as f:
    f.write(''.join(p.replace('src/main/java/', '') + '\n' for p in sorted(left_out)))
print(f'{len(main) - len(left_out)} of {len(main)} files compile; left-out.txt lists {len(left_out)}')
