/*
 * Runs javac without naming a processor, so both registered AllProcessors run, and checks their
 * naming and audit rules on one in-memory source per case. Most cases run twice, once over jakarta
 * and once over javax entities. imports supplies the persistence package and the matching
 * JArchConfiguration, so the same source text serves both versions. Compilation.errors turns each
 * ERROR into "element: message" and sorts them. Each case compares against a sorted list of every
 * expected message, so an extra, missing or duplicated report fails it.
 */
package br.com.mivalin.processor;

import static br.com.mivalin.processor.Compilation.compile;
import static br.com.mivalin.processor.Compilation.errors;
import static br.com.mivalin.processor.Compilation.sorted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Both AllProcessors, found by javac through the jar's registration: "jakarta" entities are
 * checked by br.com.mivalin.processor, "javax" entities by br.com.mivalin.extarch.processor.
 */
class AllProcessorsTest {

    /**
     * Prefix of every error both processors raise here; the annotation's simple name follows it.
     */
    private static final String ERRO = "DSF APT ERROR: @";
    private static final String COLUNA_VAZIA = " vazio n\u00e3o permitido. Informar nome da coluna da tabela";
    private static final String COLUNA_FORA = " fora do padr\u00e3o. Informar nome da coluna da tabela conforme padroniza\u00e7\u00e3o";
    /**
     * The column limit is 30: nm_nome_muito_longo_para_a_coluna has 33 characters.
     */
    private static final String COLUNA_LONGA = " name superior a 30 caracteres. Informar nome da coluna da tabela com no m\u00e1ximo 30 caracteres";
    private static final String TABELA_FORA = ERRO + "Table com name fora do padr\u00e3o. Informar nome da tabela conforme padroniza\u00e7\u00e3o";
    private static final String SEM_NOT_AUDITED = " sem a annotation @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)";

    /** Imports of the persistence package and JArchConfiguration of the processor's version. */
    private static String imports(String persistence) {
        // Each persistence version has its own JArchConfiguration package on the class path; this
        // picks the one that belongs with the package under test.
        String configuration = persistence.equals("jakarta") ? "br.com.jarch.core.annotation" : "br.com.jarch.annotation";
        // Wildcard imports let one source text name Column, Table, Audited and
        // RelationTargetAuditMode under either package.
        return "import " + persistence + ".persistence.*;\n"
                + "import " + configuration + ".JArchConfiguration;\n"
                + "import org.hibernate.envers.*;\n";
    }

    private static String tabelaLonga(int maximo) {
        return ERRO + "Table com name superior a " + maximo + " caracteres. Informar nome da tabela at\u00e9 no m\u00e1ximo "
                + maximo + " caracteres";
    }

    @ParameterizedTest
    @ValueSource(strings = {"jakarta", "javax"})
    void columnNames(String persistence) {
        // A null processor leaves discovery to javac, as in a user's build.
        List<Diagnostic<? extends JavaFileObject>> diagnostics = compile(null, imports(persistence) + """
                class Conta {
                    @Column(name = "nm_conta") String bom;
                    @Column(name = "") String vazio;
                    @Column(name = "nome") String semSublinhado;
                    @Column(name = "nm_nome_muito_longo_para_a_coluna") String longo;
                    @JoinColumn(name = "id_pessoa") Object juncao;
                    @JoinColumn(name = "id_banco", referencedColumnName = "id") Object referencia;
                    @JoinColumns({@JoinColumn(name = "id_a"), @JoinColumn(name = "b", referencedColumnName = "id_b")}) Object juncoes;
                }
                """);

        // An empty name yields two errors, one for being empty and one for breaking the pattern.
        // nome fails for lacking the underscore pattern. id_pessoa passes. referencia passes on
        // name id_banco but fails on referencedColumnName id. In juncoes, the inner name b fails
        // while id_a and id_b pass.
        assertEquals(sorted("vazio: " + ERRO + "Column com name" + COLUNA_VAZIA,
                "vazio: " + ERRO + "Column com name" + COLUNA_FORA,
                "semSublinhado: " + ERRO + "Column com name" + COLUNA_FORA,
                "longo: " + ERRO + "Column com name" + COLUNA_LONGA,
                "referencia: " + ERRO + "JoinColumn com referencedColumnName" + COLUNA_FORA,
                "juncoes: " + ERRO + "JoinColumn com name" + COLUNA_FORA), errors(diagnostics));
    }

    @Test
    void jakartaNotesEachRoundAndCheckedElement() {
        List<String> notes = new ArrayList<>();
        // Keeps only NOTE diagnostics, which never reach errors(), and takes their plain text.
        compile(null, imports("jakarta") + "class Conta { @Column(name = \"nm_conta\") String bom; }").stream()
                .filter(d -> d.getKind() == Diagnostic.Kind.NOTE)
                .forEach(d -> notes.add(d.getMessage(null)));

        // The exact note "Analyzing: AllProcessor" is the per-round announcement.
        assertTrue(notes.contains("Analyzing: AllProcessor"), notes::toString);
        // A per-element note names the processor, the annotation and the field, in the form
        // messageAnalyzing builds.
        assertTrue(notes.stream().anyMatch(n -> n.contains("AllProcessor") && n.contains("@Column") && n.contains("bom")),
                notes::toString);
    }

    @ParameterizedTest
    @ValueSource(strings = {"jakarta", "javax"})
    void tableNames(String persistence) {
        List<Diagnostic<? extends JavaFileObject>> diagnostics = compile(null, imports(persistence) + """
                @Table(name = "") class Vazia {}
                @Table(name = "pessoa") class SemPrefixo {}
                @Table(name = "TB_PESSOA") class Maiuscula {}
                @Table(name = "fat_venda") class Fato {}
                @Table(name = "tb_nome_com_vinte_e_oito_cha") class VinteEOito {}
                @Audited @Table(name = "tb_nome_com_vinte_e_oito_cha") class VinteEOitoAuditada {}
                @Table(name = "tb_nome_com_trinta_e_um_caracte") class TrintaEUm {}
                @Table(name = "VW_VISAO_COM_NOME_BEM_MAIS_LONGO_QUE_TRINTA") class Visao {}
                """);

        // Worked cases: tb_nome_com_vinte_e_oito_cha has 28 characters, so it passes the 30 limit
        // but fails the 26 limit once @Audited. tb_nome_com_trinta_e_um_caracte has 31 characters.
        // TB_PESSOA, fat_venda and the long VW_ name raise nothing.
        assertEquals(sorted("Vazia: " + ERRO + "Table com name vazio n\u00e3o permitido. Informar nome da tabela",
                "Vazia: " + TABELA_FORA,
                "SemPrefixo: " + TABELA_FORA,
                "VinteEOitoAuditada: " + tabelaLonga(26),
                "TrintaEUm: " + tabelaLonga(30)), errors(diagnostics));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jakarta", "javax"})
    void auditedRelations(String persistence) {
        List<Diagnostic<? extends JavaFileObject>> diagnostics = compile(null, imports(persistence) + """
                class UsuarioCorporativoU {}
                class UsuarioCorporativo {}
                class Pessoa {}
                @Audited class Pedido {
                    @ManyToOne UsuarioCorporativoU usuario;
                    @OneToMany java.util.List<UsuarioCorporativoU> usuarios;
                    @OneToOne @Audited UsuarioCorporativoU auditado;
                    @ManyToMany @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED) java.util.Set<UsuarioCorporativoU> ignorado;
                    @ManyToOne UsuarioCorporativo corporativo;
                    @ManyToOne Pessoa pessoa;
                }
                class NaoAuditado { @ManyToOne UsuarioCorporativoU usuario; }
                @Audited class PedidoCorporativoU { @ManyToOne UsuarioCorporativoU usuario; }
                """);

        // In @Audited Pedido, a relation fails unless it carries @Audited(targetAuditMode =
        // NOT_AUDITED). A plain @Audited, as on auditado, still fails. Pessoa never fails.
        // NaoAuditado and PedidoCorporativoU add nothing: only one usuario error is expected.
        List<String> expected = new ArrayList<>(List.of("usuario: DSF APT ERROR: Atributo usuario" + SEM_NOT_AUDITED,
                "usuarios: DSF APT ERROR: Atributo usuarios" + SEM_NOT_AUDITED,
                "auditado: DSF APT ERROR: Atributo auditado" + SEM_NOT_AUDITED));
        if (persistence.equals("jakarta")) {
            // The jakarta version matches "Corporativo", the javax version only "CorporativoU".
            expected.add("corporativo: DSF APT ERROR: Atributo corporativo" + SEM_NOT_AUDITED);
        }
        // toArray lets the mutable list reuse the varargs sorted.
        assertEquals(sorted(expected.toArray(String[]::new)), errors(diagnostics));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jakarta", "javax"})
    void ignorePatternsOptOut(String persistence) {
        List<Diagnostic<? extends JavaFileObject>> diagnostics = compile(null, imports(persistence) + """
                class UsuarioCorporativoU {}
                @JArchConfiguration(ignorePatternsObjetcsDataBase = true) @Audited @Table(name = "pessoa")
                class Ignorada {
                    @Column(name = "nome") String nome;
                    @JoinColumn(name = "banco") Object banco;
                    @JoinColumns(@JoinColumn(name = "conta")) Object conta;
                    @ManyToOne UsuarioCorporativoU usuario;
                }
                @JArchConfiguration @Table(name = "pessoa")
                class Verificada { @Column(name = "nome") String nome; }
                """);

        // Ignorada, with ignorePatternsObjetcsDataBase = true, raises nothing despite the table
        // pessoa, the column nome and the unaudited usuario. Verificada keeps the default false
        // and gets the table and column errors. The single nome error is Verificada's.
        assertEquals(sorted("Verificada: " + TABELA_FORA, "nome: " + ERRO + "Column com name" + COLUNA_FORA),
                errors(diagnostics));
    }
}
