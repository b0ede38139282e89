#!/usr/bin/env python3
"""The Android part of the Maven build (there is no Android SDK or Gradle here).

Run by Maven in generate-sources, from the project folder, with the framework-res.apk to link
against. It unpacks the AARs that Maven resolved (their class path lists are in target/), puts
their classes into target/classes (test-only AARs into target/test-classes), runs Debian's aapt
over the app's and the libraries' resources, writes the app's R and each library's R, and
writes the config through which Robolectric finds the manifest and the resources apk.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.getcwd()
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
APP_PACKAGE = "com.velsavan.shop"
# This library's R stands committed in src/main/java; the resource table must give its ids.
COMMITTED_R = {"androidx.cardview": os.path.join(ROOT, "src", "main", "java", "androidx", "cardview", "R.java")}


def aar_list(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]


def unpack(aar, classes_dir):
    """Unzips an AAR once and copies its jars' contents into classes_dir; returns its folder."""
    folder = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if not os.path.isfile(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith("/") or entry.endswith("module-info.class") \
                        or re.match(r"META-INF/.*\.(SF|RSA|DSA|MF)$", entry):
                    continue
                z.extract(entry, classes_dir)
    return folder


def rewrite_res(source, dest):
    """Copies a library's res/, rewriting the aapt2-only forms that this aapt does not take."""
    for dirpath, _, files in os.walk(source):
        rel = os.path.relpath(dirpath, source)
        values = os.path.basename(dirpath).startswith("values")
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for name in files:
            src, dst = os.path.join(dirpath, name), os.path.join(dest, rel, name)
            if not name.endswith(".xml"):
                shutil.copyfile(src, dst)
                continue
            with open(src, encoding="utf-8") as f:
                text = f.read()
            if values:
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(dst, "w", encoding="utf-8") as f:
                f.write(text)


def manifest_package(folder):
    with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def read_rtxt(path):
    """R.txt rows as {(type, name, kind): value}; int[] styleables keep their value text."""
    table = {}
    with open(path) as f:
        for line in f:
            kind, rtype, name, value = line.strip().split(" ", 3)
            table[(rtype, name, kind)] = value
    return table


def aapt(framework, res_dirs, out, extra):
    args = ["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST, "-I", framework]
    for d in res_dirs:
        args += ["-S", d]
    os.makedirs(out, exist_ok=True)
    subprocess.run(args + ["-J", out, "--output-text-symbols", out] + extra, check=True)
    return read_rtxt(os.path.join(out, "R.txt"))


def committed_ids(path):
    with open(path) as f:
        text = f.read()
    ids = {}
    for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", text, re.S):
        for m in re.finditer(r"int(\[\])? (\w+) = ([^;]+);", block.group(2)):
            ids[(block.group(1), m.group(2), "int[]" if m.group(1) else "int")] = m.group(3)
    return ids


def public_xml(framework, res_dirs, folder):
    """This aapt aborts on a public.xml unless attr is type 01 or types 01 and 02 stay empty:
    a first pass lists the types, then each other type is pinned to a free type id."""
    first = aapt(framework, res_dirs, os.path.join(TARGET, "aapt-types"), [])
    pinned = {}
    for path in COMMITTED_R.values():
        for (rtype, name, kind), value in committed_ids(path).items():
            if kind == "int" and rtype != "styleable":
                # R's style names stand for the resources' dotted names.
                pinned[(rtype, name.replace("_", ".") if rtype == "style" else name)] = int(value)
    used = {value >> 16 & 0xFF for value in pinned.values()} | {1, 2}
    free = (t for t in range(1, 0x100) if t not in used)
    pinned_types = {rtype for rtype, _ in pinned}
    for rtype in sorted({rtype for rtype, _, _ in first} - pinned_types - {"styleable"}):
        name = sorted(n for t, n, _ in first if t == rtype)[0]
        pinned[(rtype, name)] = 0x7F000000 | next(free) << 16
    os.makedirs(os.path.join(folder, "values"), exist_ok=True)
    with open(os.path.join(folder, "values", "public.xml"), "w") as f:
        f.write("<resources>\n")
        for (rtype, name), value in sorted(pinned.items(), key=lambda item: item[1]):
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (rtype, name, value))
        f.write("</resources>\n")


def write_r(package, names, final, out_dir):
    """A library's R: the names of its own R.txt with the values of the app's resource table."""
    classes = {}
    for rtype, name, kind in names:
        value = final.get((rtype, name, kind))
        if value is not None:
            classes.setdefault(rtype, []).append("        public static final %s %s = %s;" % (kind, name, value))
    folder = os.path.join(out_dir, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype in sorted(classes):
            f.write("    public static final class %s {\n%s\n    }\n" % (rtype, "\n".join(sorted(classes[rtype]))))
        f.write("}\n")


def main():
    framework = sys.argv[1]
    main_aars = aar_list("aar-main.txt")
    test_aars = [a for a in aar_list("aar-test.txt") if a not in main_aars]
    libraries = []
    for aar in main_aars:
        folder = unpack(aar, os.path.join(TARGET, "classes"))
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            fixed = os.path.join(TARGET, "aar-res", os.path.basename(folder))
            if not os.path.isdir(fixed):
                rewrite_res(res, fixed)
            libraries.append((manifest_package(folder), fixed, os.path.join(folder, "R.txt")))
    for aar in test_aars:
        unpack(aar, os.path.join(TARGET, "test-classes"))

    res_dirs = [APP_RES] + [fixed for _, fixed, _ in libraries]
    public = os.path.join(TARGET, "public-res")
    public_xml(framework, res_dirs, public)
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    final = aapt(framework, [public] + res_dirs, r_dir,
                 ["-F", os.path.join(TARGET, "resources.ap_")])
    os.remove(os.path.join(r_dir, "R.txt"))
    # This aapt writes R.java at the top of -J; the Kotlin compiler finds Java classes by path.
    app_r = os.path.join(r_dir, *APP_PACKAGE.split("."))
    os.makedirs(app_r, exist_ok=True)
    os.replace(os.path.join(r_dir, "R.java"), os.path.join(app_r, "R.java"))

    for package, _, rtxt in libraries:
        if package in COMMITTED_R or package == APP_PACKAGE or not os.path.isfile(rtxt):
            continue
        write_r(package, read_rtxt(rtxt), final, r_dir)

    for package, path in COMMITTED_R.items():
        for key, value in committed_ids(path).items():
            actual = final.get(key)
            numbers = lambda text, base: [int(v, base) for v in text.strip("{} ").split(",")]
            if actual is None or numbers(value, 10) != numbers(actual, 0):
                sys.exit("%s.R %s: committed %s, resource table %s" % (package, key, value, actual))

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, os.path.join(TARGET, "resources.ap_"), APP_PACKAGE))


if __name__ == "__main__":
    main()
