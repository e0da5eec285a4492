package br.com.zenlalin.sms.vo;

/**
 * Retorno de um envio: error 0 é sucesso, menssagem a descrição do servidor.
 */
public class ReturnVo {

    private int error;
    private String menssagem;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMenssagem() {
        return menssagem;
    }

    public void setMenssagem(String menssagem) {
        this.menssagem = menssagem;
    }
}
