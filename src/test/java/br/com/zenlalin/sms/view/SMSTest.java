package br.com.zenlalin.sms.view;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.SmsGatewayStandIn;

/**
 * A janela envia sua fila e mostra os créditos, pelo stand-in dos provedores (sob Xvfb).
 */
public class SMSTest {

    private SMS janela;

    private Object campo(String nome) throws Exception {
        Field field = SMS.class.getDeclaredField(nome);
        field.setAccessible(true);
        return field.get(janela);
    }

    private void preenche(String nome, String texto) throws Exception {
        ((JTextField) campo(nome)).setText(texto);
    }

    private void adiciona(String id, String destinatario) throws Exception {
        preenche("jtfId", id);
        preenche("jtfRemetente", "Zenlalin");
        preenche("jtfDestinatario", destinatario);
        preenche("jtfMensagem", "Alarme disparado");
        ((JButton) campo("jbttAdicionar")).doClick();
    }

    @Test(timeout = 60000)
    public void enviaFilaEMostraCreditos() throws Exception {
        SmsGatewayStandIn.start(8800, 100);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "8800");
        SwingUtilities.invokeAndWait(() -> {
            try {
                janela = new SMS();
                preenche("jtfUsuario", "janela");
                preenche("jtfSenha", "senha");
                adiciona("1", "5548999990001");
                adiciona("2", "5548999990002");
                ((JButton) campo("jbttEnviar")).doClick();

                JTable status = (JTable) campo("jtMensagensEnviadas");
                assertEquals(2, status.getRowCount());
                assertEquals("2", status.getValueAt(1, 0));
                assertEquals(0, status.getValueAt(1, 1));
                assertEquals("00Message accepted", status.getValueAt(1, 2));

                ((JButton) campo("jbttCreditos")).doClick();
                assertEquals("98", ((JLabel) campo("jlCreditosRestantesSaida")).getText());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                janela.dispose();
            }
        });
    }
}
