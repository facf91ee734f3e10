/*
 * Checks JPA mapping annotations on elements seen by an annotation processor against table and
 * column naming rules, and reports each breach as a compile error through the environment's
 * Messager. The column entry points each read one annotation and send every name it holds through
 * one private helper. The table and audit checks are done inline. Each check returns early when
 * ArchIgnorePatterns is present. An error never stops later checks, so one name can produce
 * several messages.
 */
package br.com.mivalin.extarch.processor;

import com.arch.annotation.ArchIgnorePatterns;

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

public class ProcessorUtils {

    private static final String COM  = " com ";
    private static final String ARCH_ERROR = "ARCH ERROR: @";
    private static final int LENGTH_MAX_COLUMN = 30;
    private static final int LENGTH_MIN_COLUMN = 3;
    /**
     * Zero-based index, so it is the third character of a column name that must be an underscore.
     */
    private static final int POSITION_UNDERLINE_NAME_COLUMN = 2;
    private static final String JOIN_COLUMN = "JoinColumn";
    private static final int MAX_SIZE_NO_AUDIT = 30;
    /**
     * Audited tables get a shorter limit than the 30 allowed for others.
     */
    private static final int MAX_SIZE_WITH_AUDIT = 26;

    public static void validNameColumnDatabaseAnnotationColumn(final ProcessingEnvironment processingEnv, final Element element) {
        // The ignore marker is read from the enclosing element, so marking that element skips the
        // check for every member under it.
        if (element.getEnclosingElement().getAnnotation(ArchIgnorePatterns.class) != null) {
            return;
        }
        // Assumes the element carries @Column; otherwise getAnnotation gives null and name()
        // throws.
        final Column column = element.getAnnotation(Column.class);
        validNameColumnDatabase(processingEnv, element, column.name(), "Column", "name");
    }

    public static void validNameColumnDatabaseAnnotationJoinColumn(final ProcessingEnvironment processingEnv, final Element element) {
        if (element.getEnclosingElement().getAnnotation(ArchIgnorePatterns.class) != null) {
            return;
        }
        final JoinColumn joinColumn = element.getAnnotation(JoinColumn.class);
        validNameColumnDatabase(processingEnv, element, joinColumn.name(), JOIN_COLUMN, "name");
        // An empty referencedColumnName is skipped rather than reported, while name is always
        // checked, so an empty name still yields an error.
        if (!joinColumn.referencedColumnName().isEmpty()) {
            validNameColumnDatabase(processingEnv, element, joinColumn.referencedColumnName(), JOIN_COLUMN, "referencedColumnName");
        }
    }

    public static void validNameColumnDatabaseAnnotationJoinColumns(final ProcessingEnvironment processingEnv, final Element element) {
        if (element.getEnclosingElement().getAnnotation(ArchIgnorePatterns.class) != null) {
            return;
        }
        final JoinColumns joinColumns = element.getAnnotation(JoinColumns.class);
        // Each nested JoinColumn is checked exactly as a lone @JoinColumn would be, and all errors
        // point at the same element.
        Arrays.stream(joinColumns.value()).forEach(j -> {
            validNameColumnDatabase(processingEnv, element, j.name(), JOIN_COLUMN, "name");
            if (!j.referencedColumnName().isEmpty()) {
                validNameColumnDatabase(processingEnv, element, j.referencedColumnName(), JOIN_COLUMN, "referencedColumnName");
            }
        });
    }

    public static void validNameTable(final ProcessingEnvironment processingEnv, final Element element) {
        // Unlike the column checks, the marker is read from the element itself, the one that
        // carries @Table.
        if (element.getAnnotation(ArchIgnorePatterns.class) != null) {
            return;
        }
        final Table anotacao = element.getAnnotation(Table.class);
        // An empty name also fails the prefix test below, so it yields two errors.
        if (anotacao.name().isEmpty()) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    ARCH_ERROR + "Table com name vazio não permitido. Informar nome da tabela", element);
        }
        // Lowercasing with Locale.ROOT makes the prefix match case-insensitive whatever the
        // default locale, so "TB_CLIENTE" passes.
        if (!anotacao.name().toLowerCase(Locale.ROOT).startsWith("tb_") &&
                !anotacao.name().toLowerCase(Locale.ROOT).startsWith("vw_") &&
                !anotacao.name().toLowerCase(Locale.ROOT).startsWith("dim_")) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    ARCH_ERROR + "Table com name fora do padrão. Informar nome da tabela conforme padronização", element);
        }

        // Example: a 28-character "tb_" name passes at 30 but fails at 26 once the element is
        // @Audited.
        final int tamanhoMaximo = element.getAnnotation(Audited.class) == null ? MAX_SIZE_NO_AUDIT : MAX_SIZE_WITH_AUDIT;

        // Names starting with "vw_" have no length limit; "tb_" and "dim_" names do.
        if (!anotacao.name().toLowerCase(Locale.ROOT).startsWith("vw_") &&
                anotacao.name().length() > tamanhoMaximo) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    ARCH_ERROR + "Table com name superior a " + tamanhoMaximo + " caracteres. Informar nome da tabela até no máximo " + tamanhoMaximo + " caracteres", element);
        }
    }

    public static void validAnnotationAudited(final ProcessingEnvironment processingEnv, final Element element) {
        if (element.getEnclosingElement().getAnnotation(ArchIgnorePatterns.class) != null) {
            return;
        }

        // Only members of an @Audited enclosing element are checked.
        if (element.getEnclosingElement().getAnnotation(Audited.class) == null) {
            return;
        }

        // Matches on the substring in the type's string form, so any type name containing
        // "CorporativoU" triggers it unless the enclosing element's name contains it too.
        if (element.asType().toString().contains("CorporativoU") &&
                !element.getEnclosingElement().toString().contains("CorporativoU")) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    "ARCH ERROR: atributo " + element + " sem a annotation @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)", element);
        }
    }

    private static void validNameColumnDatabase(ProcessingEnvironment processingEnv, Element element, String nameColumn, String annotation, String property) {

        // After this error the checks go on. The length test below then short-circuits before
        // charAt, so an empty name cannot throw.
        if (nameColumn.isEmpty()) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    ARCH_ERROR + annotation + COM + property + " vazio não permitido. Informar nome da coluna da tabela", element);
        }

        // The length test runs first to guard charAt. Example: "cd_id" passes, while "id" fails on
        // length and "code" fails because 'd' is not '_'.
        if (nameColumn.length() < LENGTH_MIN_COLUMN || nameColumn.charAt(POSITION_UNDERLINE_NAME_COLUMN) != '_') {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    ARCH_ERROR + annotation + COM + property + " fora do padrão. Informar nome da coluna da tabela conforme padronização", element);
        }

        // This 30-character limit does not depend on @Audited, unlike the table limit.
        if (nameColumn.length() > LENGTH_MAX_COLUMN) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                    ARCH_ERROR + annotation + COM + property + " name superior a " + LENGTH_MAX_COLUMN + " caracteres. Informar nome da coluna da tabela com no máximo " + LENGTH_MAX_COLUMN + " caracteres", element);
        }
    }
}
