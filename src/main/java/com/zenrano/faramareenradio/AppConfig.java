package com.zenrano.faramareenradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Objet qui stocke la configuration de l'application
// Cet objet est un singleton
public class AppConfig {

    public Map<String, Object> properties;
    public Map<String, Drawable> images;


    private static AppConfig config = null;
    private Context context;

    private static final String filename = "configuration.json";

    /**
     * The application context is kept, so the singleton holds no reference to an activity. It is
     * created lazily on first call.
     */
    public static AppConfig getInstance(Context c) {
        if(config == null) {
            config = new AppConfig(c.getApplicationContext());
        }
        return config;
    }
    private AppConfig(Context c) {
        context = c;
        properties = null;
        images = null;

        try {
            properties = new HashMap<String, Object>();

            FileInputStream fis = context.openFileInput(filename);

            // Assumes available() gives the whole file size and that a single read fills the
            // buffer.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            String bufferString = new String(buffer, "UTF-8");

            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            properties = new Gson().fromJson(bufferString, type);

            loadResources();
        } catch(Exception e) {
            // A missing file, unreadable JSON or a missing "images" list all leave properties
            // null. Callers must handle null.
            properties = null;
        }
    }

    // Enregistre dans un fichier la configuration
    public boolean storePlist(String data) {
        try {
            // Mise a jour de la configuration en memoire
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            // Gson gives null for empty input. The containsKey call then throws and the catch
            // returns false.
            Map<String,Object> newConfig = new Gson().fromJson(data, type);

            // L'objet JSON reçu n'est pas une configuration attendu (il n'a pas l'attribut 'idapplications' ou 'onglets' ou il n'a pas d'onglet)
            if(!newConfig.containsKey("idapplications") || !newConfig.containsKey("onglets") || !(newConfig.get("onglets") instanceof List) || ((List)newConfig.get("onglets")).size() < 1) {
                return false;
            }

            // Ecriture du fichier configuration
            FileOutputStream fos;
            fos = context.openFileOutput(filename, context.MODE_PRIVATE);
            fos.write(data.getBytes());
            fos.close();

            // A ce moment la nouvelle configuration est sauvegardee
            //  => il reste à mettre a jour les images et supprimer les images non utilisées


            // Compilation des images de la nouvelle configuration
            Map<String,Object> newImages = addKeyToImages((List)newConfig.get("images"));

            // Compilation des images de la configuration
            if(properties != null) {
                // Old and new images are compared while properties still holds the previous
                // configuration, before it is replaced below.
                Map<String, Object> oldImages = addKeyToImages((List) properties.get("images"));
                deleteOldImages(oldImages, newImages);
            }
            // Mise a jour de la configuration en memoire
            properties = newConfig;

            // Gestion des images
            List<String> fileList = Arrays.asList(context.fileList());
            for(Map.Entry<String, Object> entry: newImages.entrySet()) {
                Map<String, String> image = (Map<String, String>)entry.getValue();
                String name = image.get("nom");
                String url = image.get("url");
                if(!fileList.contains(name))
                    storeImage(name, url);
            }

            loadResources();
        } catch(Exception e) {
            e.printStackTrace();

            // On active la mise a jour automatique du menu
            SharedPreferences settings;
            // Clearing this date makes the next launch fetch the configuration again after a
            // failed update.
            settings = context.getSharedPreferences("radiokingpreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("date_derniere_maj_phone");
            editor.commit();

            return false;
        }
        return true;
    }

    // Cette fonction modifie la structure de la liste des images utilisees dans la configuration
    // et y ajoute une clef pour que la recherche des images a supprimer soit optimisee
    private Map<String, Object> addKeyToImages(List images) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Entries that are not maps are skipped. With a duplicate "key", the later image wins. A
        // null list throws.
        for(Object image: images) {
            if (image instanceof Map)
                ((Map) map).put(((Map) image).get("key"), image);
        }
        return map;
    }

    private boolean deleteImage(String name) {
        File f = context.getFileStreamPath(name);
        if(!f.exists())
            return false;
        return f.delete();
    }

    private boolean storeImage(String name, String url) {
        boolean ret = false;
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            // decodeStream returns null for data that is not an image; compress then throws and
            // the method returns false. PNG is lossless, so the quality value 100 has no effect.
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            FileOutputStream fos;
            fos = context.openFileOutput(name, context.MODE_PRIVATE);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
            ret = true;
        } catch(Exception e) {e.printStackTrace();}

        return ret;
    }

    private void loadResources() {
        images = new HashMap<String, Drawable>();

        List<String> fileList = Arrays.asList(context.fileList());
        // Requires properties to be non-null. A file that fails to decode is skipped, and the
        // others still load.
        Map<String, Object> newImages = addKeyToImages((List)properties.get("images"));
        for(Map.Entry<String, Object> entry: newImages.entrySet()) {
            String name = (String)((Map)entry.getValue()).get("nom");
            if(fileList.contains(name)) {
                try {
                    File filePath = context.getFileStreamPath(name);
                    FileInputStream fi = new FileInputStream(filePath);
                    Bitmap bitmapImage = BitmapFactory.decodeStream(fi);
                    images.put(name, new BitmapDrawable(context.getResources(), bitmapImage));
                    fi.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Cette fonction supprime les images qui ne sont plus utilisees une fois la mise a jour terminee
    private void deleteOldImages(Map<String, Object> oldImages, Map<String, Object> newImages) {
        // Iteration sur les anciennes images qui verifie leur trace dans les nouvelles
        for(Map.Entry<String, Object> entry: oldImages.entrySet()) {
            String cle = entry.getKey();
            String name = (String) ((Map) entry.getValue()).get("nom");
            Map<String, String> newImage = (Map<String, String>) newImages.get(cle);

            // Si l'image n'a pas change => elle n'a pas besoin d'etre supprimee
            if(newImage != null && newImage.get("nom").equals(name))
                continue;

            // Suppression de l'image
            deleteImage(name);
        }
    }

    public MenuItem getFirstOnglet() {
        // Reads the static config, not this instance. It needs a loaded configuration with at
        // least one onglet, which storePlist checks before accepting.
        List<Map<String, Object>> ongletsConf = (List<Map<String, Object>>)config.properties.get("onglets");
        Map<String, Object> onglet = ongletsConf.get(0);
        Map<String, String> configuration = new HashMap<String,String>();
        String titre = (String)onglet.get("titre");
        String icon = (String)onglet.get("icon");
        String type = (String)onglet.get("type");
        for(Map.Entry<String, Object> entry: onglet.entrySet()) {
            String cle = entry.getKey();
            if(cle.equals("flux")) // Le champ flux fait partie du Menu, pas de la configuration
                continue;
            // Gson parses JSON numbers in an Object map as Double, so a value of 3 is stored here
            // as "3.0". Nested objects are stored as their toString text.
            String valeur = String.valueOf(entry.getValue());
            configuration.put(cle, valeur);
        }
        MenuItem item = new MenuItem(0, titre, icon, type, configuration);
        return item;
    }
}
