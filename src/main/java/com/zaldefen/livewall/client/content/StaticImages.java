/*
 * Lists each folder under "images/static" in the assets and posts one Handler message per file,
 * bundling the file name, the folder path and the CPF ordinal. An IOException ends the scan after
 * logging, with messages already sent left in place.
 */
package com.zaldefen.livewall.client.content;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;

class StaticImages {
    private static final String PREFIX = "images/static";

    static void load(ImageLoader loader) {
        try {
            // Scan assets
            String[] folders = CPFUtils.getFactory(CPF.ASSEST).create(loader.getContext()).list(PREFIX);
            // Each entry is treated as a folder and listed again in pushImage.
            for (String folder : folders) {
                pushImage(loader, PREFIX, folder, CPF.ASSEST);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void pushImage(ImageLoader loader, String prefix, String folder, CPF cpf) throws IOException {
        String path = prefix + "/" + folder;
        String[] files = CPFUtils.getFactory(cpf).create(loader.getContext()).list(path);
        for (String file : files) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("fileName", file);
            bundle.putString("folder", path);
            // The source travels as an ordinal, so a receiver maps it back with CPF.values(), and
            // reordering the enum changes its meaning.
            bundle.putInt("cpf", cpf.ordinal());
            message.setData(bundle);
            loader.sendMessage(message);
        }
    }
}
