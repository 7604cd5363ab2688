/*
 * Maps a build flavor and build type to one of the white-label codes declared here, and writes the
 * result into the Flutter settings JSON.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import java.util.Locale;

import org.json.JSONObject;

public final class WhiteLabelFlutter {

    private WhiteLabelFlutter() {
    }

    public static final String DEMANDER = "DEMANDER";
    public static final String DEMANDER_HMG = "DEMANDER_HMG";
    public static final String WINDEL = "WINDEL";
    public static final String MODELO_VENCEDOR = "MODELOVENCEDOR";
    public static final String VR_SOFTWARE = "VRSOFTWARE";
    public static final String SNAPON = "SNAPON";

    public static String obterCodigoEmpresa() {
        // With these fixed arguments no flavor check matches, and "PRODUCAO3" has no HOMOLOG, so
        // this returns DEMANDER.
        return obterCodigoEmpresa("PADRAO", "PRODUCAO3");
    }

    public static String obterCodigoEmpresa(String flavor, String buildType) {

        String flavorNormalizado = normalizar(flavor);
        String buildTypeNormalizado = normalizar(buildType);

        // Flavors are checked before the build type, so a recognised flavor wins even for a
        // homologation build. Input is trimmed and upper-cased, so " vr_software " is accepted as
        // an alias for the VR_SOFTWARE value.
        if (WINDEL.equals(flavorNormalizado)) {
            return WINDEL;
        }

        if (MODELO_VENCEDOR.equals(flavorNormalizado)) {
            return MODELO_VENCEDOR;
        }

        if (VR_SOFTWARE.equals(flavorNormalizado) || "VR_SOFTWARE".equals(flavorNormalizado)) {
            return VR_SOFTWARE;
        }

        if (SNAPON.equals(flavorNormalizado)) {
            return SNAPON;
        }

        if (DEMANDER_HMG.equals(flavorNormalizado)) {
            return DEMANDER_HMG;
        }

        // When no flavor matched, a build type such as "releaseHomologacao" (normalised to
        // "RELEASEHOMOLOGACAO") gives DEMANDER_HMG.
        if (isHomologacao(buildTypeNormalizado)) {
            return DEMANDER_HMG;
        }

        return DEMANDER;
    }

    public static void aplicarNoJson(JSONObject jsonObject) throws Exception {
        jsonObject.put("empresaWhiteLabel", obterCodigoEmpresa());
    }

    private static boolean isHomologacao(String valor) {
        return valor.contains("HOMOLOG");
    }

    private static String normalizar(String valor) {
        if (valor == null) {
            // A null flavor and a null build type both become empty strings, which fall through to
            // DEMANDER.
            return "";
        }
        return valor.trim().toUpperCase(Locale.ROOT);
    }
}
