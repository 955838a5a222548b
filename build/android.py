#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources phase).

Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths, patches the few library
resources that Debian's aapt v1 rejects, runs aapt over src/main/res and every AAR's res (R for the app's two
packages, the resource apk), writes each library's R from its own R.txt with the app's ids, and writes Robolectric's
test_config.properties.
"""
import os, re, shutil, subprocess, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
AAR, UNPACKED = os.path.join(T, "aar"), os.path.join(T, "aar-unpacked")
GEN, APK = os.path.join(T, "generated-sources", "r"), os.path.join(T, "app-resources.apk")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST, RES, ASSETS = (os.path.join(BASE, "src", "main", p) for p in ("AndroidManifest.xml", "res", "assets"))
APP_PACKAGE, EXTRA_PACKAGE = "com.ml.MassisPost", "com.zalverel.android.MassisPost"
NO_R = {APP_PACKAGE, EXTRA_PACKAGE, "androidx.cardview"}  # androidx/cardview/R.java is a source file


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or (n.startswith("META-INF/") and not n.endswith(".kotlin_module")):
                continue
            z.extract(n, dest)


def patch_res(res):
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
            continue
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            s = open(p, encoding="utf-8").read()
            o = s
            if d.startswith("values"):
                s = re.sub(r"<id name=", '<item type="id" name=', s)
                s = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", s)
                s = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', s)
                s = re.sub(r'<attr name="(android:[^"]*)" format="[^"]*"', r'<attr name="\1"', s)
                s = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>',
                           r'<item type="dimen" name="\1" format="fraction">\2</item>', s)
            elif d.startswith("layout"):
                s = re.sub(r'"@id/', '"@+id/', s)
            if s != o:
                open(p, "w", encoding="utf-8").write(s)


def unpack():
    aars = sorted(f for f in os.listdir(AAR) if f.endswith(".aar")) if os.path.isdir(AAR) else []
    stamp = os.path.join(UNPACKED, ".stamp")
    fresh = os.path.exists(stamp) and open(stamp).read() == "\n".join(aars) \
        and os.path.isdir(os.path.join(T, "classes", "androidx"))
    libs = []
    for a in aars:
        d = os.path.join(UNPACKED, a[:-4])
        if not fresh:
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(AAR, a)) as z:
                z.extractall(d)
            if os.path.isdir(os.path.join(d, "res")):
                patch_res(os.path.join(d, "res"))
            dest = os.path.join(T, "test-classes" if a.startswith("androidx.test.") else "classes")
            jars = [os.path.join(d, "classes.jar")]
            if os.path.isdir(os.path.join(d, "libs")):
                jars += [os.path.join(d, "libs", j) for j in os.listdir(os.path.join(d, "libs")) if j.endswith(".jar")]
            for j in jars:
                if os.path.exists(j):
                    extract_jar(j, dest)
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
        libs.append((d, pkg.group(1) if pkg else None))
    if not fresh:
        open(stamp, "w").write("\n".join(aars))
    return libs


def read_symbols(path):
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def write_library_r(pkg, names, app):
    types = {}
    for (t, n) in names:
        if (t, n) in app:
            types.setdefault(t, []).append((n, app[(t, n)]))
    lines = ["package %s;" % pkg, "", "public final class R {"]
    for t in sorted(types):
        lines.append("  public static final class %s {" % t)
        for n, (kind, value) in sorted(types[t]):
            lines.append("    public static %s %s = %s;" % (kind, n, value.replace("{", "new int[]{")
                                                          if kind == "int[]" else value))
        lines.append("  }")
    lines.append("}")
    d = os.path.join(GEN, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def main():
    libs = unpack()
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-F", APK, "-J", GEN, "--output-text-symbols", T,
           "--custom-package", APP_PACKAGE, "--extra-packages", EXTRA_PACKAGE]
    if os.path.isdir(RES):
        cmd += ["-S", RES]
    libs = [(d, pkg) for d, pkg in libs if not os.path.basename(d).startswith(("androidx.test.", "com.android.support.", "android.arch."))]
    cmd += [a for d, _ in libs if os.path.isdir(os.path.join(d, "res")) for a in ("-S", os.path.join(d, "res"))]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    subprocess.run(cmd, check=True)
    app = read_symbols(os.path.join(T, "R.txt"))
    done = set()
    for d, pkg in libs:
        r = os.path.join(d, "R.txt")
        if pkg and pkg not in NO_R and pkg not in done and os.path.exists(r):
            done.add(pkg)
            write_library_r(pkg, read_symbols(r), app)
    tools = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (APK, MANIFEST, APP_PACKAGE))


if __name__ == "__main__":
    main()
