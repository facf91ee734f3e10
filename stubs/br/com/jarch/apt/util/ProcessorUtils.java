// Stand-in for JArch's ProcessorUtils (JArch is served by no registry): only the members this
// project calls, reporting through the Messager of the environment the processor sets.
package br.com.jarch.apt.util;

import java.lang.annotation.Annotation;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.tools.Diagnostic;

public final class ProcessorUtils {

    public static ProcessingEnvironment processingEnvironment;

    private ProcessorUtils() {
    }

    public static void messageNote(String message) {
        processingEnvironment.getMessager().printMessage(Diagnostic.Kind.NOTE, message);
    }

    public static void messageAnalyzing(Class<?> processor, Class<? extends Annotation> annotation, Element element) {
        messageNote("Analyzing: " + processor.getSimpleName() + " @" + annotation.getSimpleName() + " " + element);
    }

    public static void messageError(String message) {
        processingEnvironment.getMessager().printMessage(Diagnostic.Kind.ERROR, message);
    }

    public static void messageError(String message, Element element) {
        processingEnvironment.getMessager().printMessage(Diagnostic.Kind.ERROR, message, element);
    }
}
