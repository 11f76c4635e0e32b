#!/usr/bin/env python3
"""Build step run by Maven at generate-sources.

Maven puts no AAR on a class path, so this script unpacks the AARs that
maven-dependency-plugin copied to target/aar, merges their jars into
target/classes (target/test-classes for androidx.test), and compiles the
resources of the app and of every AAR with aapt.  The ids of the checked-in
R.java files are kept through a public.xml made from them, and aapt's R for
those two packages is dropped.  Robolectric finds the result through
com/android/tools/test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
CHECKED_IN = ["com/example/buildcost/R.java", "androidx/compose/material3/R.java"]
TYPE_NAMES = {"string", "integer", "drawable", "mipmap", "style", "xml"}


def rewrite_ids(res):
    """aapt reads no <id> tag; the same id is written as an item.  Debian's framework has no
    android:lStar (API 31), so that one styleable entry is dropped."""
    for folder, _, files in os.walk(res):
        for name in files:
            path = os.path.join(folder, name)
            if os.path.basename(folder).startswith("values") and name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                fixed = fixed.replace('<attr name="android:lStar"/>', "")
                if fixed != text:
                    with open(path, "w", encoding="utf-8") as out:
                        out.write(fixed)


def unpack_aars():
    res_dirs, packages = [], []
    aar_root = os.path.join(TARGET, "aar")
    out_root = os.path.join(TARGET, "aar-unpacked")
    for folder, _, files in sorted(os.walk(aar_root)):
        for name in sorted(files):
            if not name.endswith(".aar"):
                continue
            path = os.path.join(folder, name)
            dest = os.path.join(out_root, name[:-4])
            if not os.path.isdir(dest):
                with zipfile.ZipFile(path) as aar:
                    aar.extractall(dest)
            test_only = os.path.relpath(path, aar_root).startswith("androidx/test")
            classes = os.path.join(TARGET, "test-classes" if test_only else "classes")
            jars = [os.path.join(dest, "classes.jar")]
            libs = os.path.join(dest, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as classes_jar:
                        members = [m for m in classes_jar.namelist() if not m.startswith("META-INF/") or m.endswith(".kotlin_module")]
                        classes_jar.extractall(classes, members)
            manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            res = os.path.join(dest, "res")
            if os.path.isdir(res) and os.listdir(res) and not test_only:
                rewrite_ids(res)
                res_dirs.append(res)
                packages.append(package)
    return res_dirs, packages


def write_public_xml():
    entries = []
    for rel in CHECKED_IN:
        text = open(os.path.join(BASE, "src/main/java", rel), encoding="utf-8").read()
        for block in re.finditer(r"class (\w+) \{(.*?)\n    \}", text, re.S):
            kind = block.group(1)
            if kind not in TYPE_NAMES:
                continue
            for name, value in re.findall(r"int (\w+) = (0x[0-9a-fA-F]+);", block.group(2)):
                if kind == "style":
                    name = name.replace("_", ".")
                entries.append('    <public type="%s" name="%s" id="%s" />' % (kind, name, value))
    folder = os.path.join(TARGET, "generated-res", "values")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "public.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(entries))
    return os.path.dirname(folder)


def main():
    res_dirs, packages = unpack_aars()
    public_res = write_public_xml()
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    manifest = os.path.join(BASE, "src/main/AndroidManifest.xml")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-I", FRAMEWORK, "-M", manifest, "-S", public_res, "-S", os.path.join(BASE, "src/main/res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["--extra-packages", ":".join(sorted(set(packages))), "-J", gen, "-F", apk]
    subprocess.run(command, check=True)
    for rel in CHECKED_IN:
        generated = os.path.join(gen, rel)
        if os.path.exists(generated):
            os.remove(generated)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
        out.write("android_merged_manifest=%s\n" % manifest)
        out.write("android_resource_apk=%s\n" % apk)
        out.write("android_custom_package=com.example.buildcost\n")


if __name__ == "__main__":
    sys.exit(main())
