// Stand-in for the loader's transforming class loader: defines the game's and the mod's classes (the
// stand-in, mod and test class folders) through the Mixin library's transformer, so the mod's mixins
// from its mixin config are applied as the classes load. Libraries (jars) come from the parent.
// The host starts under it (Host.main), and so do the tests (java.system.class.loader).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    private IMixinTransformer transformer;
    private boolean booting;

    /** The constructor the JVM calls for -Djava.system.class.loader. */
    public MixinLoader(ClassLoader parent) {
        super(parent);
    }

    /** Runs a main class under a new transforming loader, as the loader starts the game. */
    public static void launch(String mainClass, String[] args) throws Exception {
        MixinLoader loader = new MixinLoader(MixinLoader.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** True when the class was defined here, so the mixins were in place when it loaded. */
    public static boolean applies(Class<?> c) {
        return c.getClassLoader() instanceof MixinLoader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = name.startsWith("standin.Mixin") ? null : getParent().getResource(path(name));
                c = url != null && url.getProtocol().equals("file") ? define(name, url) : super.loadClass(name, false);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            byte[] bytes = transform(name, in.readAllBytes());
            String u = url.toString();
            CodeSource source = new CodeSource(new URL(u.substring(0, u.length() - path(name).length())),
                    (Certificate[]) null);
            int dot = name.lastIndexOf('.');
            if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
                definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
            }
            return defineClass(name, bytes, 0, bytes.length, new ProtectionDomain(source, null, this, null));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private byte[] transform(String name, byte[] bytes) {
        if (transformer == null && !booting) boot();
        return transformer == null ? bytes : transformer.transformClassBytes(name, name, bytes);
    }

    /** Starts Mixin with this loader's service and adds the mixin configs the mod declares, as the loader does. */
    private void boot() {
        booting = true;
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinService.loader = this;
        MixinBootstrap.init();
        // The host runs the client as well as the server, so the client mixins apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) Mixins.addConfiguration(config);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin did not reach its default phase", e);
        }
        transformer = MixinService.transformer();
        booting = false;
    }

    /** The [[mixins]] configs of META-INF/neoforge.mods.toml. */
    private String[] mixinConfigs() {
        try (InputStream in = getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) return new String[0];
            String toml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Matcher m = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            return m.results().map(r -> r.group(1)).toArray(String[]::new);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] bytes(String name) throws IOException {
        try (InputStream in = getResourceAsStream(path(name))) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String path(String name) {
        return name.replace('.', '/') + ".class";
    }
}
