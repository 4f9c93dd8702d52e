package core;

import com.lorbeza.Global;

import java.nio.charset.StandardCharsets;

/**
 * Turns a server reply written with the protocol cipher back into its JSON text.
 */
public class ResponseDecoder {

    private String result = "";

    public void load(String encoded) {
        try {
            result = new String(Global.cipher.decrypt(encoded), StandardCharsets.UTF_8);
        } catch (Exception e) {
            result = "";
        }
    }

    public String getResult() {
        return result;
    }
}
