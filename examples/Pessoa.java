/*
 * Maps an id and a name to columns of table pessoa through the jakarta.persistence annotations.
 */
package examples;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "pessoa")
public class Pessoa {

    @Id
    @Column(name = "id_pessoa")
    private Long id;

    @Column(name = "nome")
    private String nome;
}
