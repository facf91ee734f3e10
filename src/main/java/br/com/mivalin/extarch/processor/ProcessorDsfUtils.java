/*
 * Holds the validation routines that AllProcessor calls for each annotated element, checking JPA
 * table and column names and the auditing of relations against fixed rules. Each public method
 * first returns early when the owning class carries JArchConfiguration with
 * ignorePatternsObjetcsDataBase set. It then reads the relevant annotation and reports each broken
 * rule as a separate ERROR diagnostic on the element, which fails the compilation without
 * throwing. Names from @Column, @JoinColumn and @JoinColumns all pass through the shared private
 * validNameColumnDatabase, so they obey the same rules.
 */
package br.com.mivalin.extarch.processor;

import br.com.jarch.annotation.JArchConfiguration;

import java.util.Arrays;
import java.util.Locale;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Table;
import javax.tools.Diagnostic;

import org.hibernate.envers.Audited;

/**
 * Utilitario do processor
 *
 *
 */
public class ProcessorDsfUtils {

    private static final String COM = " com ";
    private static final String ARCH_ERROR = "DSF APT ERROR: @";
    /**
     * Column name limits are at least 3 and at most 30 characters, with an underscore required at
     * index 2, the third character.
     */
    private static final int LENGTH_MAX_COLUMN = 30;
    private static final int LENGTH_MIN_COLUMN = 3;
    private static final int POSITION_UNDERLINE_NAME_COLUMN = 2;
    private static final String JOIN_COLUMN = "JoinColumn";
    private static final int MAX_SIZE_NO_AUDIT = 30;
    private static final int MAX_SIZE_WITH_AUDIT = 26;

    /**
     * Valida o nome da coluna no banco
     *
     * @param processingEnv processing environment
     * @param element element
     */
    public static void validNameColumnDatabaseAnnotationColumn(ProcessingEnvironment processingEnv, Element element) {
        // For a field or getter the enclosing element is its class, so the opt-out flag applies to
        // the whole entity, not to one column.
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
            element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }

        Column column = element.getAnnotation(Column.class);
        validNameColumnDatabase(processingEnv, element, column.name(), "Column", "name");
    }

    /**
     * Valida o nome da coluna no banco
     *
     * @param processingEnv processing environment
     * @param element element
     */
    public static void validNameColumnDatabaseAnnotationJoinColumn(ProcessingEnvironment processingEnv, Element element) {
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
            element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }

        JoinColumn joinColumn = element.getAnnotation(JoinColumn.class);
        validNameColumnDatabase(processingEnv, element, joinColumn.name(), JOIN_COLUMN, "name");
        // referencedColumnName is checked only when given. An empty name is still checked and
        // therefore reported.
        if (!joinColumn.referencedColumnName().isEmpty()) {
            validNameColumnDatabase(processingEnv, element, joinColumn.referencedColumnName(), JOIN_COLUMN, "referencedColumnName");
        }
    }

    /**
     * Valida o nome da coluna no banco
     *
     * @param processingEnv processing environment
     * @param element element
     */
    public static void validNameColumnDatabaseAnnotationJoinColumns(ProcessingEnvironment processingEnv, Element element) {
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
            element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }

        JoinColumns joinColumns = element.getAnnotation(JoinColumns.class);
        // Each nested JoinColumn gets the same checks as a single @JoinColumn. All diagnostics
        // point at the one member holding @JoinColumns, and the messages name JoinColumn.
        Arrays.stream(joinColumns.value()).forEach(j -> {
            validNameColumnDatabase(processingEnv, element, j.name(), JOIN_COLUMN, "name");
            if (!j.referencedColumnName().isEmpty()) {
                validNameColumnDatabase(processingEnv, element, j.referencedColumnName(), JOIN_COLUMN, "referencedColumnName");
            }
        });
    }

    /**
     * Validar o nome da tabela
     *
     * @param processingEnv processing environment
     * @param element element
     */
    public static void validNameTable(ProcessingEnvironment processingEnv, Element element) {
        // Here the opt-out flag is read from the annotated class itself, because @Table sits on
        // the entity rather than on a member.
        if (element.getAnnotation(JArchConfiguration.class) != null && element.getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }

        Table anotacao = element.getAnnotation(Table.class);

        // An empty name also fails the prefix check below, so it produces two errors.
        if (anotacao.name().isEmpty()) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "DSF APT ERROR: @Table com name vazio não permitido. Informar nome da tabela", element);
        }
        // Lower-casing with Locale.ROOT makes the prefix test case-insensitive on any build
        // locale: "TB_CLIENTE" and "tb_cliente" pass, while "cliente" fails.
        if (!anotacao.name().toLowerCase(Locale.ROOT).startsWith("tb_") &&
            !anotacao.name().toLowerCase(Locale.ROOT).startsWith("vw_") &&
            !anotacao.name().toLowerCase(Locale.ROOT).startsWith("dim_") &&
            !anotacao.name().toLowerCase(Locale.ROOT).startsWith("fat_")) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                "DSF APT ERROR: @Table com name fora do padrão. Informar nome da tabela conforme padronização", element);
        }
        // The limit depends on @Audited on the same class. For example, a 28-character name passes
        // against 30 but fails against 26.
        int tamanhoMaximo = element.getAnnotation(Audited.class) == null ? MAX_SIZE_NO_AUDIT : MAX_SIZE_WITH_AUDIT;
        // Names starting with vw_ skip the length check entirely, while dim_ and fat_ names are
        // still limited.
        if (!anotacao.name().toLowerCase(Locale.ROOT).startsWith("vw_")) {
            if (anotacao.name().length() > tamanhoMaximo) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    "DSF APT ERROR: @Table com name superior a " + tamanhoMaximo + " caracteres. Informar nome da tabela até no máximo " + tamanhoMaximo +
                        " caracteres",
                    element);
            }
        }
    }

    /**
     * Valida a anotacao com Audited
     *
     * @param processingEnv processing environment
     * @param element element
     */
    public static void validAnnotationAudited(ProcessingEnvironment processingEnv, Element element) {
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
            element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }

        // Only members of audited classes are checked. Because AllProcessor has already dropped
        // relations marked NOT_AUDITED, anything reaching the test below is an audited relation.
        if (element.getEnclosingElement().getAnnotation(Audited.class) == null) {
            return;
        }

        // The test compares strings: the member's type text, which includes generic arguments such
        // as a List element type, must contain CorporativoU while the owning class's name does
        // not. A relation declared inside such a class passes.
        if (element.asType().toString().contains("CorporativoU") && !element.getEnclosingElement().toString().contains("CorporativoU")) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                "DSF APT ERROR: Atributo " + element + " sem a annotation @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)",
                element);
        }
    }

    /**
     * Validar o nome da coluna da tabela
     *
     * @param processingEnv processing environment
     * @param element element
     * @param nameColumn nome da coluna da tabela
     * @param annotation anotacao
     * @param property propriedade
     */
    private static void validNameColumnDatabase(ProcessingEnvironment processingEnv, Element element, String nameColumn, String annotation, String property) {
        // Checks do not stop at the first failure, so an empty name reports this error and also
        // the pattern error below, because its length is under 3.
        if (nameColumn.isEmpty()) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                ARCH_ERROR + annotation + COM + property + " vazio não permitido. Informar nome da coluna da tabela", element);
        }
        // The length test comes first, so charAt(2) is reached only when index 2 exists. For
        // example, "nm_cliente" passes, "nome" fails because index 2 is 'm', and "ab" fails on
        // length.
        if (nameColumn.length() < LENGTH_MIN_COLUMN || nameColumn.charAt(POSITION_UNDERLINE_NAME_COLUMN) != '_') {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                ARCH_ERROR + annotation + COM + property + " fora do padrão. Informar nome da coluna da tabela conforme padronização",
                element);
        }
        // A 31-character name fails here even when it matched the pattern above, while exactly 30
        // characters passes.
        if (nameColumn.length() > LENGTH_MAX_COLUMN) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                ARCH_ERROR + annotation + COM + property + " name superior a " + LENGTH_MAX_COLUMN + " caracteres. Informar nome da coluna da tabela" +
                    " com no máximo " + LENGTH_MAX_COLUMN + " caracteres",
                element);
        }
    }
}
