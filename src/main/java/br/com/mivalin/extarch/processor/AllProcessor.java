/*
 * Runs during compilation as an annotation processor that checks JPA mappings against naming and
 * auditing rules, and reports each violation as a compiler error through ProcessorDsfUtils. It
 * declares every annotation type as supported, so javac calls it in each round. In each round it
 * hands every element carrying @Column, @JoinColumn, @JoinColumns or @Table to the matching
 * validator. It then sends relation members (one-to-one, one-to-many, many-to-one, many-to-many)
 * to the audit check, except those whose own @Audited sets targetAuditMode to NOT_AUDITED.
 */
package br.com.mivalin.extarch.processor;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Processor da aplicacao
 *
 *
 */
@SupportedAnnotationTypes("*")
public class AllProcessor extends AbstractProcessor {

    /**
     * Construtor
     *
     */
    public AllProcessor() {
        super();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // One try block wraps all the checks, so an exception in one validator skips every later
        // check in that round.
        try {

            roundEnv.getElementsAnnotatedWith(Column.class)
                .stream().forEach(element -> ProcessorDsfUtils.validNameColumnDatabaseAnnotationColumn(this.processingEnv, element));
            roundEnv.getElementsAnnotatedWith(JoinColumn.class)
                .stream().forEach(element -> ProcessorDsfUtils.validNameColumnDatabaseAnnotationJoinColumn(this.processingEnv, element));
            roundEnv.getElementsAnnotatedWith(JoinColumns.class)
                .stream().forEach(element -> ProcessorDsfUtils.validNameColumnDatabaseAnnotationJoinColumns(this.processingEnv, element));
            roundEnv.getElementsAnnotatedWith(Table.class)
                .forEach(element -> ProcessorDsfUtils.validNameTable(this.processingEnv, element));

            // @formatter:off
            Arrays.asList(
                    OneToOne.class
                    , OneToMany.class
                    , ManyToOne.class
                    , ManyToMany.class
                    )
                .forEach(c -> roundEnv.getElementsAnnotatedWith(c).stream()
                    .filter(element ->
                        element.getAnnotation(Audited.class) == null ||
                        !element.getAnnotation(Audited.class).targetAuditMode().equals(RelationTargetAuditMode.NOT_AUDITED))
                    .forEach(element -> ProcessorDsfUtils.validAnnotationAudited(this.processingEnv, element))
            );

            // @formatter:on
            return false;
        }
        catch (Exception ex) {
            // After printing the trace the method falls through and returns true, claiming the
            // annotations. The normal path returns false, which leaves them available to other
            // processors.
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {

        // Reporting the latest version keeps javac from warning that the processor supports an
        // older source level than the one being compiled.
        return SourceVersion.latest();
    }
}
