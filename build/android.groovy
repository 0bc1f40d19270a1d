// Build step for plain Maven: puts each AAR's classes.jar on the class path, runs Debian's aapt v1
// on the app's and the libraries' resources, writes each library's R and Robolectric's test config.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def gen = new File(target, 'generated-sources/r')
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

// Debian's aapt v1 reads API 29 and older resources only, and none of aapt2's shorthands.
def fixRes = { File res ->
    res.eachDir { d ->
        def v = (d.name =~ /-v(\d+)$/)
        if (v.find() && v.group(1).toInteger() > 29) { d.deleteDir(); return }
        d.eachFileMatch(~/.*\.xml/) { f ->
            def t = f.text
            if (d.name.startsWith('values')) {
                t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                     .replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                     .replaceAll(/<attr format="[^"]*" (name="android:)/, '<attr $1')
                     .replaceAll(/<dimen name="([^"]+)">([^<]+%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
            } else if (d.name.startsWith('layout')) {
                t = t.replace('"@id/', '"@+id/')
            }
            f.text = t
        }
    }
}

def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}_${a.artifactId}")
    if (!dir.exists()) {
        unzip(a.file, dir)
        if (new File(dir, 'res').exists()) fixRes(new File(dir, 'res'))
    }
    a.artifactHandler = handler
    a.file = new File(dir, 'classes.jar')
    libs << dir
}

gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', "$target/resources.ap_",
           '-J', gen.path, '--output-text-symbols', target.path, '--extra-packages', 'com.dvinfosys',
           '-S', "$base/src/main/res"]
libs.each { if (new File(it, 'res').exists()) cmd += ['-S', "$it/res"] }
def p = cmd.execute()
def err = new StringBuffer()
p.consumeProcessOutput(new StringBuffer(), err)
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

// Each library's R, from its own symbol list with the ids of the final table.
def parse = { File f ->
    def m = [:]
    f.eachLine { l -> def s = l.split(' ', 4); if (s.length == 4) m["${s[1]} ${s[2]}"] = [s[0], s[3]] }
    m
}
def table = parse(new File(target, 'R.txt'))
def done = ['torbelor.scangrid', 'com.dvinfosys'] as Set
libs.each { dir ->
    def txt = new File(dir, 'R.txt')
    def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    if (!txt.exists() || !done.add(pkg)) return
    def own = parse(txt)
    def byKind = own.keySet().groupBy { it.split(' ')[0] }
    def src = new StringBuilder("package $pkg;\npublic final class R {\n")
    byKind.each { kind, keys ->
        src << "public static final class $kind {\n"
        keys.each { k ->
            def (type, value) = table[k] ?: [own[k][0], null]
            if (value == null) value = type == 'int' ? '0' : '{}'
            src << (type == 'int' ? "public static final int ${k.split(' ')[1]} = $value;\n"
                                  : "public static final int[] ${k.split(' ')[1]} = $value;\n")
        }
        src << "}\n"
    }
    def out = new File(gen, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = src << "}\n"
}
project.addCompileSourceRoot(gen.path)

def conf = new File(target, 'test-classes/com/android/tools/test_config.properties')
conf.parentFile.mkdirs()
conf.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\n" +
        "android_resource_apk=$target/resources.ap_\nandroid_custom_package=torbelor.scangrid\n"
