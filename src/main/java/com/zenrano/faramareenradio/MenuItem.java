package com.zenrano.faramareenradio;

import java.util.Map;

// Un onglet du menu : son titre, son icone, son type et sa configuration
public class MenuItem {

    public int id;
    public String titre;
    public String icon;
    public String type;
    public Map<String, String> configuration;

    public MenuItem(int id, String titre, String icon, String type, Map<String, String> configuration) {
        this.id = id;
        this.titre = titre;
        this.icon = icon;
        this.type = type;
        this.configuration = configuration;
    }
}
