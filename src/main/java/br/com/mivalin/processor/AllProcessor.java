/*
 * Acts as a compile-time annotation processor that finds JPA mapping annotations in each round and
 * passes each annotated element to ProcessorDsfUtils for naming or audit checks. Column,
 * JoinColumn, JoinColumns and Table elements get name checks. Fields with any of the four
 * association annotations get the audit check, unless they already opt out of auditing. Each
 * element is first logged through ProcessorUtils.messageAnalyzing.
 */
package br.com.mivalin.processor;

import br.com.jarch.apt.util.ProcessorUtils;

import jakarta.persistence.Column;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Declaring "*" makes the processor run in every round, so the checks do not depend on any
 * particular annotation being present.
 */
@SupportedAnnotationTypes({"*"})
public class AllProcessor extends AbstractProcessor {

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latest();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // The environment lives in a static field of ProcessorUtils, so it is shared state; it is
        // assigned before the first message of every round.
        ProcessorUtils.processingEnvironment = processingEnv;
        ProcessorUtils.messageNote("Analyzing: " + getClass().getSimpleName());
        try {
            roundEnv.getElementsAnnotatedWith(Column.class).forEach(element -> {
                ProcessorUtils.messageAnalyzing(getClass(), Column.class, element);
                ProcessorDsfUtils.validNameColumnDatabaseAnnotationColumn(processingEnv, element);
            });
            roundEnv.getElementsAnnotatedWith(JoinColumn.class).forEach(element -> {
                ProcessorUtils.messageAnalyzing(getClass(), JoinColumn.class, element);
                ProcessorDsfUtils.validNameColumnDatabaseAnnotationJoinColumn(processingEnv,
                        element);
            });
            roundEnv.getElementsAnnotatedWith(JoinColumns.class).forEach(element -> {
                ProcessorUtils.messageAnalyzing(getClass(), JoinColumns.class, element);
                ProcessorDsfUtils.validNameColumnDatabaseAnnotationJoinColumns(processingEnv,
                        element);
            });
            roundEnv.getElementsAnnotatedWith(Table.class).forEach(element -> {
                ProcessorUtils.messageAnalyzing(getClass(), Table.class, element);
                ProcessorDsfUtils.validNameTable(element);
            });
            // Association fields are checked unless they carry @Audited with targetAuditMode
            // NOT_AUDITED. For example, a @ManyToOne field with plain @Audited, or with no
            // @Audited at all, still goes to validAnnotationAudited.
            Arrays.asList(OneToOne.class, OneToMany.class, ManyToOne.class, ManyToMany.class)
                  .forEach(an -> roundEnv.getElementsAnnotatedWith(an)
                                         .stream()
                                         .filter(element -> element.getAnnotation(Audited.class) == null ||
                                                 !element.getAnnotation(Audited.class)
                                                         .targetAuditMode()
                                                         .equals(RelationTargetAuditMode.NOT_AUDITED))
                                         .forEach(element -> {
                                             ProcessorUtils.messageAnalyzing(getClass(), an,
                                                     element);
                                             ProcessorDsfUtils.validAnnotationAudited(element);
                                         }));
        } catch (Exception ex) {
            ProcessorUtils.messageError(ex.getMessage());
            // All groups share one try block, so an exception skips every remaining check in this
            // round. Returning true then claims the annotations, which under the processing API
            // means later processors are not asked to handle them.
            return true;
        }
        // Returning false leaves the annotations unclaimed, so other processors still see them.
        return false;
    }
}
