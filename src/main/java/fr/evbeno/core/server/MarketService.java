package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.util.AzuriomClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Le Marche ReCoin : la boutique est ouverte quand elle est activee et que le site est relie.
 */
public final class MarketService {

    private static final DecimalFormat MONEY = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));

    private MarketService() {}

    /** Vrai si la boutique est activee et que le lien vers le site est pret. */
    public static boolean available() {
        return ConfigManager.market().enabled && AzuriomClient.ready();
    }

    /** Un montant en ReCoin, sans decimales inutiles : 12, 4.5, 9.99. */
    public static String money(double amount) {
        return MONEY.format(amount);
    }
}
