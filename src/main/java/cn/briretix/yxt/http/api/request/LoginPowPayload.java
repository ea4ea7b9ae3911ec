/*
 * Immutable holder for a proof-of-work login challenge: the nonce, its difficulty and the answer,
 * all fixed in the constructor and exposed only through getters.
 */
package cn.briretix.yxt.http.api.request;

/**
 * PoW 登录挑战参数.
 */
public class LoginPowPayload {
    private final String nonce;
    private final int difficulty;
    private final String answer;

    public LoginPowPayload(String nonce, int difficulty, String answer) {
        this.nonce = nonce;
        this.difficulty = difficulty;
        this.answer = answer;
    }

    public String getNonce() {
        return nonce;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getAnswer() {
        return answer;
    }
}
