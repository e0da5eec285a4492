/*
 * Builds a Swing window that queues SMS messages typed by the user, sends them through
 * SMSDispacher.controller and lists each reply. Adicionar turns the form fields into a MensagemVo,
 * appends it to the shared list and shows a matching row in the upper table. Enviar later walks
 * that list in order, writes one status row per reply into the lower table, then empties both the
 * list and the upper table. Creditos sends a separate request built from the login fields and
 * shows the reply text in a label. Verificar and Limpar only remove rows from the status table,
 * and main opens the frame on the event dispatch thread.
 */
package br.com.zenlalin.sms.view;

import br.com.zenlalin.ProxyConfiguration;
import br.com.zenlalin.sms.business.SMSDispacher;
import br.com.zenlalin.sms.utils.Data;
import br.com.zenlalin.sms.vo.MensagemVo;
import br.com.zenlalin.sms.vo.ReturnVo;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.freixas.jcalendar.JCalendarCombo;

/**
 * Every widget is a field that is assigned only inside initComponents, which also registers the
 * button listeners, so the constructor must run it before any handler can fire.
 */
public class SMS extends JFrame {

    private static final long serialVersionUID = 1L;

	/**
	 * Queue of messages added but not yet sent. It grows by one per Adicionar and is emptied only
	 * by Enviar, and its size always equals the row count of jtMensagensParaEnviar, which Enviar
	 * relies on when it deletes those rows.
	 */
	List<MensagemVo> list = new ArrayList<>();
	
    public SMS() {
        initComponents();
    }

    /**
     * Creates every widget first, then sets texts, borders and listeners, then lays out three
     * panels with GroupLayout, and finally calls pack. The frame size therefore comes from the
     * components' preferred sizes, and setResizable(false) keeps it there.
     */
    private void initComponents() {

        bttgEnvio = new ButtonGroup();
        jpIdentificacao = new JPanel();
        jlUsuario = new JLabel();
        jtfUsuario = new JTextField();
        jlSenha = new JLabel();
        jtfSenha = new JTextField();
        jpEnvioMensagem = new JPanel();
        jlRemetente = new JLabel();
        jlDestinatario = new JLabel();
        jtfRemetente = new JTextField();
        jtfDestinatario = new JTextField();
        jrbttImediato = new JRadioButton();
        jrbttEnvioProgramado = new JRadioButton();
        jcbxModoTeste = new JCheckBox();
        jlMensagem = new JLabel();
        jlId = new JLabel();
        jtfId = new JTextField();
        jtfMensagem = new JTextField();
        jspMensagensParaEnviar = new JScrollPane();
        jtMensagensParaEnviar = new JTable();
        jbttAdicionar = new JButton();
        jbttCreditos = new JButton();
        jlCreditosRestantes = new JLabel();
        jlCreditosRestantesSaida = new JLabel();
        jbttEnviar = new JButton();
        // Starts at the current date and time. Its Calendar is what Adicionar formats into the
        // Data/Hora column and the schedule when the scheduled-send button is chosen.
        jccEnvioProgramado = new JCalendarCombo(Calendar.getInstance(Locale.ENGLISH), Locale.ENGLISH, 3, false);
        jpStatusMensagensEnviadas = new JPanel();
        jspMensagensEnviadas = new JScrollPane();
        jtMensagensEnviadas = new JTable();
        jbttVerificar = new JButton();
        jbttLimpar = new JButton();

        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);

        jpIdentificacao.setBorder(BorderFactory.createTitledBorder(" Identificação "));

        jlUsuario.setText("Usuário:");

        jlSenha.setText("Senha:");

        // GroupLayout requires each component of a panel to be placed in both the horizontal and
        // the vertical group. A component added to only one axis makes the layout throw when the
        // panel is laid out. Both text fields are fixed at 135 pixels wide.
        GroupLayout jpIdentificacaoLayout = new GroupLayout(jpIdentificacao);
        jpIdentificacao.setLayout(jpIdentificacaoLayout);
        jpIdentificacaoLayout.setHorizontalGroup(
            jpIdentificacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpIdentificacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpIdentificacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jlUsuario)
                    .addComponent(jtfUsuario, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlSenha)
                    .addComponent(jtfSenha, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpIdentificacaoLayout.setVerticalGroup(
            jpIdentificacaoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpIdentificacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlUsuario)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlSenha)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(239, Short.MAX_VALUE))
        );

        jpEnvioMensagem.setBorder(BorderFactory.createTitledBorder(" Envio de MensagemVo "));

        jlRemetente.setText("Remetente:");

        jlDestinatario.setText("Destinatário:");

        // Both radio buttons share bttgEnvio, so exactly one is selected at any time. Because
        // Imediato is selected at start and a group member cannot be cleared by clicking it,
        // Adicionar always takes exactly one of its two branches.
        bttgEnvio.add(jrbttImediato);
        jrbttImediato.setSelected(true);
        jrbttImediato.setText("Envio Imediato");
        jrbttImediato.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jrbttImediato.setMargin(new Insets(0, 0, 0, 0));

        bttgEnvio.add(jrbttEnvioProgramado);
        // The text is only ":" in a light gray, and the layout places the button directly before
        // the calendar combo, so that combo serves as this option's visible label.
        jrbttEnvioProgramado.setForeground(new Color(240, 240, 240));
        jrbttEnvioProgramado.setText(":");
        jrbttEnvioProgramado.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jrbttEnvioProgramado.setMargin(new Insets(0, 0, 0, 0));

        jcbxModoTeste.setText("Utilizar Modo de Teste");
        jcbxModoTeste.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jcbxModoTeste.setMargin(new Insets(0, 0, 0, 0));

        jlMensagem.setText("MensagemVo:");

        jlId.setText("Id:");

        // The five columns are filled positionally by the String arrays in Adicionar, so their
        // order must stay in step with those arrays.
        jtMensagensParaEnviar.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "ID", "Remetente", "Destinatário", "MensagemVo", "Data/Hora"
            }
        ));
        jspMensagensParaEnviar.setViewportView(jtMensagensParaEnviar);

        jbttAdicionar.setText("Adicionar");
        // Each listener only forwards to a private handler. All handlers run on the event dispatch
        // thread, so the window cannot repaint until the handler returns.
        jbttAdicionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Adicionar(evt);
            }
        });

        jbttCreditos.setText("Créditos");
        jbttCreditos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Creditos(evt);
            }
        });

        jlCreditosRestantes.setText("Créditos Restantes :");

        jlCreditosRestantesSaida.setForeground(new Color(204, 0, 0));
        // Shows 0 until Creditos replaces it with the text of the reply.
        jlCreditosRestantesSaida.setText("0");

        jbttEnviar.setText("Enviar");
        // Enviar calls the dispatcher once per queued message inside this handler, so the whole
        // batch finishes before the window responds again.
        jbttEnviar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Enviar(evt);
            }
        });

        // Lays out the send panel in rows: sender and recipient fields with the two send options
        // and the calendar, the test checkbox, the Id field, the message field with Adicionar, the
        // queue table, and a bottom row of credits controls with Enviar pushed to the right by a
        // gap of at least 280 pixels.
        GroupLayout jpEnvioMensagemLayout = new GroupLayout(jpEnvioMensagem);
        jpEnvioMensagem.setLayout(jpEnvioMensagemLayout);
        jpEnvioMensagemLayout.setHorizontalGroup(
            jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpEnvioMensagemLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jspMensagensParaEnviar, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
                    .addGroup(jpEnvioMensagemLayout.createSequentialGroup()
                        .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpEnvioMensagemLayout.createSequentialGroup()
                                .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfRemetente, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jlRemetente))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jlDestinatario)
                                    .addGroup(jpEnvioMensagemLayout.createSequentialGroup()
                                        .addComponent(jtfDestinatario, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jrbttImediato)
                                        .addGap(15, 15, 15)
                                        .addComponent(jrbttEnvioProgramado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jccEnvioProgramado, GroupLayout.PREFERRED_SIZE, 223, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                            .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jtfId, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                                .addComponent(jlMensagem, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addComponent(jcbxModoTeste)
                            .addGroup(GroupLayout.Alignment.TRAILING, jpEnvioMensagemLayout.createSequentialGroup()
                                .addComponent(jtfMensagem, GroupLayout.DEFAULT_SIZE, 463, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbttAdicionar)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                    .addComponent(jlId)
                    .addGroup(jpEnvioMensagemLayout.createSequentialGroup()
                        .addComponent(jbttCreditos)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlCreditosRestantes)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlCreditosRestantesSaida, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 280, Short.MAX_VALUE)
                        .addComponent(jbttEnviar)))
                .addContainerGap())
        );
        // The vertical order here must match the visual rows of the horizontal group. The queue
        // table is fixed at 103 pixels high and scrolls beyond that.
        jpEnvioMensagemLayout.setVerticalGroup(
            jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpEnvioMensagemLayout.createSequentialGroup()
                .addContainerGap(13, Short.MAX_VALUE)
                .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jlRemetente)
                    .addComponent(jlDestinatario))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfRemetente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfDestinatario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jrbttImediato)
                    .addComponent(jrbttEnvioProgramado)
                    .addComponent(jccEnvioProgramado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(22, 22, 22)
                .addComponent(jcbxModoTeste)
                .addGap(16, 16, 16)
                .addComponent(jlId)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlMensagem)
                .addGap(9, 9, 9)
                .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbttAdicionar)
                    .addComponent(jtfMensagem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jspMensagensParaEnviar, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpEnvioMensagemLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbttCreditos)
                    .addComponent(jlCreditosRestantes)
                    .addComponent(jlCreditosRestantesSaida)
                    .addComponent(jbttEnviar))
                )
        );

        jpStatusMensagensEnviadas.setBorder(BorderFactory.createTitledBorder(" Status de Mensagens Enviadas "));

        // Starts with no rows; Enviar adds one per message sent, Limpar and Verificar remove them.
        jtMensagensEnviadas.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "ID", "Status", "Descrição"
            }
        ));
        jspMensagensEnviadas.setViewportView(jtMensagensEnviadas);

        jbttVerificar.setText("Verificar");
        jbttVerificar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Verificar(evt);
            }
        });

        jbttLimpar.setText("Limpar");
        jbttLimpar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Limpar(evt);
            }
        });

        // The status table is fixed at 553 by 88 pixels, with Verificar and Limpar placed to its
        // right and aligned to its top.
        GroupLayout jpStatusMensagensEnviadasLayout = new GroupLayout(jpStatusMensagensEnviadas);
        jpStatusMensagensEnviadas.setLayout(jpStatusMensagensEnviadasLayout);
        jpStatusMensagensEnviadasLayout.setHorizontalGroup(
            jpStatusMensagensEnviadasLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpStatusMensagensEnviadasLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jspMensagensEnviadas, GroupLayout.PREFERRED_SIZE, 553, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbttVerificar)
                .addGap(18, 18, 18)
                .addComponent(jbttLimpar, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                .addContainerGap())
        );
        jpStatusMensagensEnviadasLayout.setVerticalGroup(
            jpStatusMensagensEnviadasLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpStatusMensagensEnviadasLayout.createSequentialGroup()
                .addGroup(jpStatusMensagensEnviadasLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpStatusMensagensEnviadasLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jbttVerificar)
                        .addComponent(jbttLimpar))
                    .addComponent(jspMensagensEnviadas, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Places the identification panel to the left of the send panel, with the status panel
        // spanning the full width below both.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jpStatusMensagensEnviadas, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jpIdentificacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpEnvioMensagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jpEnvioMensagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpIdentificacao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpStatusMensagensEnviadas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Must come after all layouts are set, because it sizes the frame from their preferred
        // sizes.
        pack();
    }

    /**
     * Asks for the remaining credits and shows the reply's message text in the red label.
     */
    private void Creditos(ActionEvent evt) 
    {
    	MensagemVo msg = new MensagemVo();
    	// Uses dispatch 2, where Adicionar uses 1. Only user, password and id are filled, and the
    	// id is taken from the form's Id field as it stands.
    	msg.setDispatch(2);
    	
    	msg.setUser(jtfUsuario.getText());
    	msg.setPass(jtfSenha.getText());
    	msg.setId(jtfId.getText());
    	try
    	{
    		// A new ProxyConfiguration is built for each request, just as Enviar does.
    		ReturnVo ret = SMSDispacher.controller(msg, new ProxyConfiguration());
    		jlCreditosRestantesSaida.setText(ret.getMenssagem());
    	}
    	catch(Exception e)
    	{
    		// Any exception from the dispatcher is shown in a dialog. A null parent centers it on
    		// the screen rather than on this frame, and the credits label keeps its previous
    		// value.
    		JOptionPane.showMessageDialog(null, "Erro na Execução do SMS!\n\n"+e.getMessage());
    	}
	}

    /**
     * Deletes every status row regardless of the queue and leaves the queue table and list
     * untouched.
     */
    private void Limpar(ActionEvent evt) 
    {
	    // The cast holds because initComponents installs a DefaultTableModel on this table.
	    DefaultTableModel model = (DefaultTableModel) jtMensagensEnviadas.getModel();
	    
		// Empties the status table.
		model.setRowCount(0);
	}

    /**
     * Removes status rows from the top, using the queue size as the number of passes.
     */
    private void Verificar(ActionEvent evt) 
    {
    	DefaultTableModel model = null; 
    	try
    	{
          model = (DefaultTableModel) jtMensagensEnviadas.getModel();
    	}
    	catch(Exception e)
    	{
    		JOptionPane.showMessageDialog(null, "Erro na Execução do SMS!\n\n"+e.getMessage());
    	}
    	
    	// Removes rows from the top, bounded by the number of queued messages. The
    	// column-count check passes for this model, which is built with three columns.
    	for (int i = 0; i < list.size(); i++)
		{
			if (model.getColumnCount() > 0) 
	        {	
				// The row-count guard keeps removeRow(0) from running on an empty table, where
				// DefaultTableModel throws ArrayIndexOutOfBoundsException. Example: with 3 queued
				// messages and 2 status rows, two rows are removed and the third pass does
				// nothing.
				if(model.getRowCount() > 0) model.removeRow(0);			
	        }
		}
	}

    /**
     * Sends the queued messages, records each reply, and then empties the queue in every case.
     */
    private void Enviar(ActionEvent evt) 
    {
    	try
    	{
			// Sends each queued message in order and adds its row to the status table. An
			// exception is caught and shown in a dialog before the table is emptied.
			DefaultTableModel status = (DefaultTableModel) jtMensagensEnviadas.getModel();
			for (int i = 0; i < list.size(); i++)
			{
				MensagemVo vo = list.get(i);
				// An exception here ends the loop at once. Status rows already added for earlier
				// messages stay in the table.
				ReturnVo ret = SMSDispacher.controller(vo, new ProxyConfiguration());
				// Maps the reply onto the three status columns: the message id, getError as
				// Status, and getMenssagem as Descrição.
				status.addRow(new Object[] {vo.getId(), ret.getError(), ret.getMenssagem()});
			}
    	}
    	catch(Exception e)
    	{
    		JOptionPane.showMessageDialog(null, "Erro na Execução do SMS!\n\n"+e.getMessage());
    	}
		// Runs after the loop finishes normally or after its exception has been shown, so both the
		// queue table and the list are emptied either way.
		DefaultTableModel model = (DefaultTableModel) jtMensagensParaEnviar.getModel();
		
    	// Always deletes row 0 because the rows shift up after each removal. Example: 3 queued
    	// messages give three removals and leave the table empty. This loop must run before
    	// list.clear(), because its bound reads list.size().
    	for (int i = 0; i < list.size(); i++)
		{
				model.removeRow(0);
		}
    	list.clear();
	}

    /**
     * Turns the current form into one queued MensagemVo plus one matching row in the queue table,
     * then blanks the per-message fields.
     */
    private void Adicionar(ActionEvent evt) 
    {
    	MensagemVo msg = new MensagemVo();
    	DefaultTableModel model = (DefaultTableModel) jtMensagensParaEnviar.getModel();
    	// The two ifs are independent, but the shared ButtonGroup means only one of them matches
    	// per call.
    	if(jrbttEnvioProgramado.isSelected())
    	{
	    	model.addRow(new String[] {
	    			jtfId.getText(),
	    			jtfRemetente.getText(),
	    			jtfDestinatario.getText(),
	    			jtfMensagem.getText(),
	    			Data.getDataAtualAAAAMMDDHHMMSS(jccEnvioProgramado.getCalendar()),});
	    	// Only scheduled messages get a schedule. The immediate branch sets none and shows an
	    	// empty Data/Hora cell. The calendar is formatted twice, once for the row and once
	    	// here, from the same Calendar.
	    	msg.setSchedule(Data.getDataAtualAAAAMMDDHHMMSS(jccEnvioProgramado.getCalendar()));
    	}
    	if(jrbttImediato.isSelected())
    	{
	    	model.addRow(new String[] {
	    			jtfId.getText(),
	    			jtfRemetente.getText(),
	    			jtfDestinatario.getText(),
	    			jtfMensagem.getText(),
	    			"",});    		
    	}
    	
    	// Fixed values set for every queued message. Dispatch 1 here differs from the 2 used by
    	// Creditos.
    	msg.setDispatch(1);
    	msg.setId(jtfId.getText());
    	msg.setMsg(jtfMensagem.getText());
    	msg.setServer(0);
    	msg.setCode(1);
    	msg.setFrom(jtfRemetente.getText());
    	msg.setTo(jtfDestinatario.getText());

    	// Login fields are read when the message is added, so each queued message carries whatever
    	// user and password were typed at that moment.
    	msg.setUser(jtfUsuario.getText());
    	msg.setPass(jtfSenha.getText());
		// Always adds exactly one entry, matching the single row added above, which keeps the list
		// and the queue table the same length.
		list.add(msg);
		
		// Sets back the same model instance that was read from this table at the start of the
		// method.
		jtMensagensParaEnviar.setModel(model);
		clearFields();
	}
    
    /**
     * Blanks only the per-message fields. User, password, send option, calendar and test checkbox
     * keep their values for the next message.
     */
    private void clearFields()
    {
 		jtfId.setText("");
 		jtfMensagem.setText("");
 		jtfRemetente.setText("");
 		jtfDestinatario.setText("");
    }

    public static void main(String args[]) {
        // Swing components must be created and shown on the event dispatch thread, so the frame is
        // built inside invokeLater instead of directly in main.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SMS().setVisible(true);
            }
        });
    }
    private ButtonGroup bttgEnvio;
    private JCalendarCombo jccEnvioProgramado;
    private JLabel jlDestinatario;
    private JButton jbttAdicionar;
    private JButton jbttCreditos;
    private JButton jbttEnviar;
    private JButton jbttLimpar;
    private JButton jbttVerificar;
    private JCheckBox jcbxModoTeste;
    private JLabel jlCreditosRestantesSaida;
    private JLabel jlCreditosRestantes;
    private JLabel jlId;
    private JLabel jlMensagem;
    private JLabel jlRemetente;
    private JLabel jlSenha;
    private JLabel jlUsuario;
    private JPanel jpEnvioMensagem;
    private JPanel jpIdentificacao;
    private JPanel jpStatusMensagensEnviadas;
    private JRadioButton jrbttEnvioProgramado;
    private JRadioButton jrbttImediato;
    private JScrollPane jspMensagensEnviadas;
    private JScrollPane jspMensagensParaEnviar;
    private JTable jtMensagensEnviadas;
    private JTable jtMensagensParaEnviar;
    private JTextField jtfDestinatario;
    private JTextField jtfId;
    private JTextField jtfMensagem;
    private JTextField jtfRemetente;
    private JTextField jtfSenha;
    private JTextField jtfUsuario;
}
