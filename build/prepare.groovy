// Runs at `initialize` (gmavenplus): puts each .aar's classes.jar on the classpath, packages the app's and the
// libraries' resources with Debian's aapt (R classes for the libraries, the committed R.java files stay), and
// tells Robolectric where the packaged manifest and resources are.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def genRes = new File(target, 'generated-res')
def genSrc = new File(target, 'generated-sources/r')
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
// Their R classes are committed under src/main/java with the ids the app was built with.
def committedR = ['androidx.fragment', 'androidx.lifecycle.runtime']

def jarHandler = new DefaultArtifactHandler('aar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
jarHandler.language = 'java'

def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def out = new File(aarDir, "${a.artifactId}-${a.version}")
    def classes = new File(out, 'classes.jar')
    new ZipFile(a.file).withCloseable { zip ->
        zip.entries().each { e ->
            if (e.directory) return
            if (e.name == 'classes.jar' || e.name == 'AndroidManifest.xml' || e.name.startsWith('res/')) {
                def f = new File(out, e.name)
                if (f.exists() && f.lastModified() >= a.file.lastModified()) return
                f.parentFile.mkdirs()
                f.bytes = zip.getInputStream(e).bytes
                if (e.name.startsWith('res/') && e.name.endsWith('.xml')) {
                    // aapt v1 does not know <id name=".."/> nor android:lStar (API 31).
                    f.text = f.getText('UTF-8')
                            .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
                            .replaceAll(/\s+android:lStar="[^"]*"/, '')
                            .replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
                }
            }
        }
    }
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
    def res = new File(out, 'res')
    if (res.directory && res.listFiles().length > 0) {
        def pkg = (new File(out, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
        resDirs << res
        if (!(pkg in committedR)) packages << pkg
    }
}

// Fonts: copies of an installed font with Hangul under the names the app's typography asks for.
def nanum = new File('/usr/share/fonts/truetype/nanum')
def fonts = ['pretendard_regular': 'NanumGothic.ttf', 'pretendard_medium': 'NanumGothic.ttf',
             'pretendard_semibold': 'NanumGothicBold.ttf', 'pretendard_bold': 'NanumGothicBold.ttf']
new File(genRes, 'font').mkdirs()
fonts.each { name, file -> new File(genRes, "font/${name}.ttf").bytes = new File(nanum, file).bytes }

genSrc.mkdirs()
def apk = new File(target, 'recorder.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path, '-I', frameworkRes,
           '-S', new File(base, 'src/main/res').path, '-S', genRes.path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.join(':'), '-J', genSrc.path, '-F', apk.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
// The committed kr.briladex.recorder.R stays the app's R.
new File(genSrc, 'kr/briladex/recorder/R.java').delete()
project.addCompileSourceRoot(genSrc.path)

def testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${apk.path}
android_custom_package=kr.briladex.recorder
"""
