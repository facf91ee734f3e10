/*
 * Checks that ProcessorUtils's static validators also work when a caller's own processor invokes
 * them, rather than one found through registration. CallerProcessor sends every element carrying
 * @Column, @JoinColumn, @JoinColumns, @Table or @ManyToOne to the matching validator, together
 * with its processingEnv. The test compiles one javax source with it and compares the sorted
 * "element: message" errors with the expected list. Because the lists must be equal, the class
 * marked @ArchIgnorePatterns has to yield no error, even though its members repeat the faults of
 * the other classes.
 */
package br.com.mivalin.extarch.processor;

import static br.com.mivalin.processor.Compilation.compile;
import static br.com.mivalin.processor.Compilation.errors;
import static br.com.mivalin.processor.Compilation.sorted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.junit.jupiter.api.Test;

/** ProcessorUtils called from a caller's own processor. */
class ProcessorUtilsTest {

    /**
     * Common tail of each column-name message expected below; it follows the attribute (name or
     * referencedColumnName) that broke the pattern.
     */
    private static final String FORA = " fora do padr\u00e3o. Informar nome da coluna da tabela conforme padroniza\u00e7\u00e3o";

    /**
     * Accepting "*" makes javac call process in every round whatever the source carries, because
     * the elements are fetched from roundEnv by annotation class below.
     */
    @SupportedAnnotationTypes("*")
    static class CallerProcessor extends AbstractProcessor {

        /**
         * Returns false so no annotation is claimed and other processors still see them.
         */
        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
            // Each validator gets this processor's processingEnv along with the element, so its
            // reports land in the same compilation's diagnostics.
            roundEnv.getElementsAnnotatedWith(Column.class).forEach(e -> ProcessorUtils.validNameColumnDatabaseAnnotationColumn(processingEnv, e));
            roundEnv.getElementsAnnotatedWith(JoinColumn.class).forEach(e -> ProcessorUtils.validNameColumnDatabaseAnnotationJoinColumn(processingEnv, e));
            roundEnv.getElementsAnnotatedWith(JoinColumns.class).forEach(e -> ProcessorUtils.validNameColumnDatabaseAnnotationJoinColumns(processingEnv, e));
            roundEnv.getElementsAnnotatedWith(Table.class).forEach(e -> ProcessorUtils.validNameTable(processingEnv, e));
            // Every @ManyToOne field goes to the audit check, but in the expectation only Pedido's
            // usuario is reported.
            roundEnv.getElementsAnnotatedWith(ManyToOne.class).forEach(e -> ProcessorUtils.validAnnotationAudited(processingEnv, e));
            return false;
        }

        @Override
        public SourceVersion getSupportedSourceVersion() {
            // Declaring the latest version keeps javac from warning that the processor supports an
            // older release than the one compiling.
            return SourceVersion.latest();
        }
    }

    @Test
    void archChecksWithArchIgnorePatternsOptOut() {
        // Passing a processor makes Compilation call setProcessors, which replaces discovery, so
        // only CallerProcessor runs and every message carries the ARCH ERROR prefix.
        List<String> errors = errors(compile(new CallerProcessor(), """
                import javax.persistence.*;
                import com.arch.annotation.ArchIgnorePatterns;
                import org.hibernate.envers.Audited;
                class UsuarioCorporativoU {}
                @Table(name = "fat_venda") class Venda {
                    @Column(name = "nome") String nome;
                    @JoinColumn(name = "id_banco", referencedColumnName = "id") Object banco;
                    @JoinColumns(@JoinColumn(name = "conta")) Object conta;
                }
                @Table(name = "dim_tempo") class Tempo {}
                @Audited @Table(name = "tb_pedido_de_venda_auditado") class Pedido {
                    @ManyToOne UsuarioCorporativoU usuario;
                }
                @ArchIgnorePatterns @Audited @Table(name = "pessoa") class Ignorada {
                    @Column(name = "nome") String nome;
                    @JoinColumn(name = "banco") Object banco;
                    @JoinColumns(@JoinColumn(name = "conta")) Object conta;
                    @ManyToOne UsuarioCorporativoU usuario;
                }
                """));

        // Worked cases: fat_venda fails while dim_tempo passes; tb_pedido_de_venda_auditado has 27
        // characters, over the 26 allowed for @Audited Pedido; Venda's banco passes on name
        // id_banco but fails on referencedColumnName id. Each of nome, banco, conta and usuario
        // appears once, so these errors come from Venda and Pedido, not from Ignorada.
        assertEquals(sorted("Venda: ARCH ERROR: @Table com name fora do padr\u00e3o. Informar nome da tabela conforme padroniza\u00e7\u00e3o",
                "nome: ARCH ERROR: @Column com name" + FORA,
                "banco: ARCH ERROR: @JoinColumn com referencedColumnName" + FORA,
                "conta: ARCH ERROR: @JoinColumn com name" + FORA,
                "Pedido: ARCH ERROR: @Table com name superior a 26 caracteres. Informar nome da tabela at\u00e9 no m\u00e1ximo 26 caracteres",
                "usuario: ARCH ERROR: atributo usuario sem a annotation @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)"),
                errors);
    }
}
