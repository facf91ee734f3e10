package br.com.mivalin.processor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.processing.Processor;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * Compiles an in-memory source with the JDK's compiler, on the test class path, and returns what
 * javac reported. Without a processor given, javac finds the processors through their
 * registration on the class path, as it does for a user.
 */
public final class Compilation {

    private static final Pattern ELEMENT = Pattern.compile("(?:class\\s+)?(\\w+)");

    private Compilation() {
    }

    public static List<Diagnostic<? extends JavaFileObject>> compile(Processor processor, String source) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///Fonte.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        JavaCompiler.CompilationTask task = compiler.getTask(null, null, diagnostics,
                List.of("-proc:only", "-classpath", System.getProperty("java.class.path")), null, List.of(file));
        if (processor != null) {
            task.setProcessors(List.of(processor));
        }
        task.call();
        return diagnostics.getDiagnostics();
    }

    /** Each ERROR as "element: message", the element read from the source where javac points. */
    public static List<String> errors(List<Diagnostic<? extends JavaFileObject>> diagnostics) {
        return diagnostics.stream()
                          .filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
                          .map(d -> elementAt(d) + ": " + d.getMessage(null))
                          .sorted()
                          .collect(Collectors.toList());
    }

    public static List<String> sorted(String... expected) {
        return List.of(expected).stream().sorted().collect(Collectors.toList());
    }

    private static String elementAt(Diagnostic<? extends JavaFileObject> diagnostic) {
        if (diagnostic.getSource() == null) {
            return "";
        }
        try {
            // javac points at a class declared after its annotations by its keyword.
            Matcher name = ELEMENT.matcher(diagnostic.getSource().getCharContent(true));
            name.region((int) diagnostic.getPosition(), name.regionEnd()).lookingAt();
            return name.group(1);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
