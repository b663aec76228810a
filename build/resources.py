#!/usr/bin/env python3
"""Unpacks the libraries' AARs and links the app's resources with Debian's aapt (version 1).

Maven runs this in generate-sources, after maven-dependency-plugin has copied the AARs to
target/aars/main and target/aars/test; its argument is the local Maven repository. It puts each
AAR's classes on the class path (target/classes, or target/test-classes for the test AARs),
writes the libraries' R classes to target/generated-sources/r, links target/resources.ap_ and
tells Robolectric where the manifest and the resources are.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_ALL = os.path.join(sys.argv[1], "org/robolectric/android-all/15-robolectric-14663667-2",
                           "android-all-15-robolectric-14663667-2.jar")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")


def unpack(aar, classes, res_root):
    """Extracts the AAR's jars into classes and its res/, R.txt and manifest below res_root."""
    out = os.path.join(res_root, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                zipfile.ZipFile(io.BytesIO(z.read(entry))).extractall(classes)
            elif entry.startswith("res/") or entry in ("R.txt", "AndroidManifest.xml"):
                z.extract(entry, out)
    return out


def rewrite_for_aapt1(res_dirs):
    """Rewrites the aapt2-only syntax of the unpacked libraries into what aapt 1 reads."""
    files = [f for d in res_dirs for f in glob.glob(os.path.join(d, "*", "*.xml"))]
    macros = {}
    for f in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
            macros[name] = value
    for f in files:
        text = original = open(f).read()
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
        if os.path.basename(os.path.dirname(f)).startswith("values"):
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
            text = re.sub(r'(<attr name="android:\w+") format="[^"]*"', r"\1", text)
        else:
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            open(f, "w").write(text)


def android_extra(res_dirs):
    """Builds a package "android" that declares what the API-29 framework-res lacks, with the real
    ids of API 35 read from android-all, so that the libraries link and Robolectric resolves them."""
    text = "".join(open(f).read() for d in res_dirs for f in glob.glob(os.path.join(d, "*", "*.xml")))
    colors = sorted(set(re.findall(r"@android:color/(system_\w+)", text)))
    ids = {}
    for kind, names in (("attr", ["lStar"]), ("color", colors)):
        out = subprocess.run(["javap", "-constants", "-cp", ANDROID_ALL, "android.R$" + kind],
                             capture_output=True, text=True, check=True).stdout
        for name in names:
            ids[(kind, name)] = int(re.search(r" %s = (-?\d+);" % name, out).group(1))
    extra = os.path.join(TARGET, "android-extra")
    os.makedirs(os.path.join(extra, "res/values"), exist_ok=True)
    values = ['<attr name="lStar" format="float"/>'] + ['<color name="%s">#888888</color>' % c for c in colors]
    values += ['<public type="%s" name="%s" id="0x%08x"/>' % (k, n, i) for (k, n), i in ids.items()]
    open(os.path.join(extra, "res/values/values.xml"), "w").write(
        "<resources>\n%s\n</resources>\n" % "\n".join(values))
    open(os.path.join(extra, "AndroidManifest.xml"), "w").write('<manifest package="android"/>\n')
    apk = os.path.join(TARGET, "android-extra.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(extra, "AndroidManifest.xml"),
                    "-S", os.path.join(extra, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    return apk


def main():
    classes, test_classes = os.path.join(TARGET, "classes"), os.path.join(TARGET, "test-classes")
    aar_res = os.path.join(TARGET, "aar")
    shutil.rmtree(aar_res, ignore_errors=True)
    libraries = [unpack(a, classes, aar_res) for a in sorted(glob.glob(os.path.join(TARGET, "aars/main/*.aar")))]
    for aar in glob.glob(os.path.join(TARGET, "aars/test/*.aar")):
        unpack(aar, test_classes, os.path.join(TARGET, "aar-test"))
    res_dirs = [os.path.join(d, "res") for d in libraries if os.path.isdir(os.path.join(d, "res"))]
    rewrite_for_aapt1(res_dirs)
    packages = [re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read()).group(1)
                for d in libraries if os.path.getsize(os.path.join(d, "R.txt")) > 0]
    generated = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    apk = os.path.join(TARGET, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-I", FRAMEWORK, "-I", android_extra(res_dirs),
               "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        command += ["-S", d]
    command += ["--extra-packages", ":".join(packages), "-J", generated, "-F", apk]
    subprocess.run(command, check=True)
    # The committed R.java stays the app's R; res/values/public.xml keeps its numbers.
    os.remove(os.path.join(generated, "xyz/cyviza/jagobd/R.java"))
    config = os.path.join(test_classes, "com/android/tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=xyz.cyviza.jagobd\n"
        % (MANIFEST, apk))


if __name__ == "__main__":
    main()
