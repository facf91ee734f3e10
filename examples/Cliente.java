/*
 * Maps an id and an email to columns of table tb_cliente through javax.persistence annotations.
 */
package examples;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "tb_cliente")
public class Cliente {

    @Id
    @Column(name = "id_cliente")
    private Long id;

    @Column(name = "email_do_cliente")
    private String email;
}
