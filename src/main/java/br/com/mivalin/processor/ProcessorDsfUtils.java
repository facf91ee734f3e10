/*
 * Holds static naming and audit rules for JPA mappings, each taking an annotated Element and
 * reporting every broken rule through ProcessorUtils.messageError against that element instead of
 * throwing. All column and join-column names pass through validNameColumnDatabase, so one name can
 * produce several errors. Each public check returns early when the relevant @JArchConfiguration
 * has ignorePatternsObjetcsDataBase set. For members, that annotation is read from the enclosing
 * element.
 */
package br.com.mivalin.processor;

import br.com.jarch.apt.util.ProcessorUtils;
import br.com.jarch.core.annotation.JArchConfiguration;

import jakarta.persistence.Column;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.Table;

import java.util.Arrays;
import java.util.Locale;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;

import org.hibernate.envers.Audited;

public final class ProcessorDsfUtils {
    private static final String COM = " com ";
    private static final String DSF_APT_ERROR = "DSF APT ERROR: ";
    private static final String JOIN_COLUMN = "JoinColumn";

    private ProcessorDsfUtils() {
    }

    public static void validNameColumnDatabaseAnnotationColumn(ProcessingEnvironment processingEnv,
                                                               Element element) {
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
                element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }
        Column column = element.getAnnotation(Column.class);
        validNameColumnDatabase(element, column.name(), Column.class.getSimpleName(), "name");
    }

    public static void validNameColumnDatabaseAnnotationJoinColumn(ProcessingEnvironment processingEnv,
                                                                   Element element) {
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
                element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }
        JoinColumn joinColumn = element.getAnnotation(JoinColumn.class);
        validNameColumnDatabase(element, joinColumn.name(), JOIN_COLUMN, "name");
        // An empty referencedColumnName is the JPA default, so it is only checked when it is
        // actually given.
        if (!joinColumn.referencedColumnName().isEmpty()) {
            validNameColumnDatabase(element, joinColumn.referencedColumnName(),
                    JOIN_COLUMN, "referencedColumnName");
        }
    }

    public static void validNameColumnDatabaseAnnotationJoinColumns(ProcessingEnvironment processingEnv,
                                                                    Element element) {
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
                element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }
        JoinColumns joinColumns = element.getAnnotation(JoinColumns.class);
        // Each inner @JoinColumn gets the same checks as a single one, and all errors are reported
        // on the element carrying @JoinColumns.
        Arrays.stream(joinColumns.value()).forEach(j -> {
            validNameColumnDatabase(element, j.name(), JOIN_COLUMN, "name");
            if (!j.referencedColumnName().isEmpty()) {
                validNameColumnDatabase(element, j.referencedColumnName(), JOIN_COLUMN,
                        "referencedColumnName");
            }
        });
    }

    public static void validNameTable(Element element) {
        if (element.getAnnotation(JArchConfiguration.class) != null &&
                element.getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }
        Table anotacao = element.getAnnotation(Table.class);
        if (anotacao.name().isEmpty()) {
            ProcessorUtils.messageError("DSF APT ERROR: @Table com name vazio n\u00e3o permitido. Informar nome da tabela", element);
        }
        // Prefixes are compared after lowercasing with Locale.ROOT, so "TB_PESSOA" passes
        // as well as "tb_pessoa". An empty name also fails this check and gets a second error.
        if (!anotacao.name().toLowerCase(getLocale()).startsWith("tb_") &&
                !anotacao.name().toLowerCase(getLocale()).startsWith("vw_") &&
                !anotacao.name().toLowerCase(getLocale()).startsWith("dim_") &&
                !anotacao.name().toLowerCase(getLocale()).startsWith("fat_")) {
            ProcessorUtils.messageError("DSF APT ERROR: @Table com name fora do padr\u00e3o. " +
                    "Informar nome da tabela conforme padroniza\u00e7\u00e3o", element);
        }

        // The limit drops to 26 when the class is @Audited. For example, a 28-character name
        // passes on a plain entity but fails on an audited one.
        int tamanhoMaximo = 30;
        if (element.getAnnotation(Audited.class) != null) {
            tamanhoMaximo = 26;
        }

        // Names starting with vw_ skip the length limit, whatever their length.
        if (!anotacao.name().toLowerCase(getLocale()).startsWith("vw_") &&
                anotacao.name().length() > tamanhoMaximo) {
            ProcessorUtils.messageError("DSF APT ERROR: @Table com name superior a " + tamanhoMaximo +
                    " caracteres. Informar nome da tabela at\u00e9 no m\u00e1ximo " + tamanhoMaximo + " caracteres", element);
        }
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the machine's default locale, where rules such
     * as the Turkish dotless i could change the prefix comparison.
     */
    private static Locale getLocale() {
        return Locale.ROOT;
    }

    public static void validAnnotationAudited(Element element) {
        if (element.getEnclosingElement().getAnnotation(JArchConfiguration.class) != null &&
                element.getEnclosingElement().getAnnotation(JArchConfiguration.class).ignorePatternsObjetcsDataBase()) {
            return;
        }
        // The check is enforced only inside classes that are themselves @Audited.
        if (element.getEnclosingElement().getAnnotation(Audited.class) == null) {
            return;
        }
        // Type names are compared as strings. A field whose type name contains Corporativo,
        // declared in a class whose name does not, is reported. The same field inside a
        // Corporativo class passes.
        if (element.asType().toString().contains("Corporativo") &&
                !element.getEnclosingElement().toString().contains("Corporativo")) {
            ProcessorUtils.messageError("DSF APT ERROR: Atributo " + element + " sem a annotation " +
                    "@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)", element);
        }
    }

    /**
     * All three checks run without returning early, so one bad name can collect several errors.
     */
    private static void validNameColumnDatabase(Element element, String nameColumn, String annotation, String property) {
        if (nameColumn.isEmpty()) {
            ProcessorUtils.messageError(DSF_APT_ERROR + "@" + annotation + COM + property +
                    " vazio n\u00e3o permitido. Informar nome da coluna da tabela", element);
        }
        // The pattern only requires an underscore at index 2: "nm_pessoa" passes, while "nome" and
        // "ab" fail. The length test comes first so that charAt stays in range.
        if (nameColumn.length() < 3 || nameColumn.charAt(2) != '_') {
            ProcessorUtils.messageError(DSF_APT_ERROR + "@" + annotation + COM + property +
                    " fora do padr\u00e3o. Informar nome da coluna da tabela conforme padroniza\u00e7\u00e3o", element);
        }
        // The 30-character limit is fixed, with no audited variant as there is for tables.
        if (nameColumn.length() > 30) {
            ProcessorUtils.messageError(DSF_APT_ERROR + "@" + annotation + COM + property +
                    " name superior a 30 caracteres. Informar nome da coluna da tabela com no m\u00e1ximo 30 caracteres", element);
        }
    }

}
