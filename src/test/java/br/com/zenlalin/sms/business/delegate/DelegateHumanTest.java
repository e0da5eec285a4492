package br.com.zenlalin.sms.business.delegate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DelegateHumanTest {

    @Test
    public void enviaPelaHumanFacade() throws Exception {
        assertEquals("0 - Message Sent",
                DelegateHuman.serverHuman("1", "conta", "codigo", "Alarme disparado", "Zenlalin", "5548999990000", "7", null));
    }
}
