/*
 * show runs on the UI thread and first offers the dialog to Ponte.mostrar. Only when Ponte
 * declines does show fill the overlay for the style and store the id, style, list rows and chosen
 * row. responder reads those stored fields, hides the overlay and passes them to the native
 * sendDialogResponse. The Itens adapter draws the rows from linhas, and tapping a row moves
 * escolhida.
 */
package com.meldarex.mobile.game.ui.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.game.databinding.ActivityGameDialogBinding;
import com.evdedor.game.databinding.LayoutDialogItemBinding;
import com.evdedor.game.ui.widgets.Dialog;
import com.lanvatra.ui.Ponte;

import java.nio.charset.StandardCharsets;

/**
 * Os diálogos do servidor. Cada um passa primeiro pela Ponte (telas BCUI, login automático);
 * só o que ela não pega vira o diálogo clássico. Estilos: 0 mensagem, 1 texto, 2 lista,
 * 3 senha, 4 tabela, 5 tabela com cabeçalho.
 */
public class DialogManager {

    /**
     * show sets this true and responder sets it false; hideWithoutReset leaves it unchanged, and
     * naTela checks the view's visibility instead.
     */
    public boolean isShow;

    private final Activity activity;
    private final ActivityGameDialogBinding binding;
    private int dialogId;
    private int style;
    /**
     * Each row is already split into tab-separated columns; starting empty keeps getItemCount at 0
     * before the first dialog.
     */
    private String[][] linhas = new String[0][];
    /**
     * -1 means no row is chosen, and responder sends that value unchanged as the list item.
     */
    private int escolhida = -1;

    public DialogManager(Activity activity) {
        this.activity = activity;
        binding = ActivityGameDialogBinding.inflate(activity.getLayoutInflater());
        binding.dialogLayout.setVisibility(View.GONE);
        binding.dialogListRecycler.setLayoutManager(new LinearLayoutManager(activity));
        binding.dialogListRecycler.setAdapter(new Itens());
        binding.dialogButton1.setOnClickListener(v -> responder(1));
        binding.dialogButton2.setOnClickListener(v -> responder(0));
        // The overlay covers the whole activity content and stays GONE until show makes it
        // visible.
        activity.addContentView(binding.dialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Chamado pelo motor, de qualquer thread, quando o servidor mostra um diálogo. */
    public void show(int dialogId, int style, String caption, String info, String button1, String button2) {
        activity.runOnUiThread(() -> {
            // When Ponte takes the dialog, every stored field keeps the previous dialog's values.
            if (Ponte.mostrar(new Dialog(this), activity, dialogId, caption, info)) return;
            this.dialogId = dialogId;
            this.style = style;
            // Styles 2, 4, 5 and anything higher count as lists; only styles 1 and 3 show the
            // input field.
            boolean lista = style == 2 || style >= 4;
            boolean campo = style == 1 || style == 3;
            binding.dialogTitle.setText(caption);
            binding.dialogMessage.setText(info);
            binding.dialogMessageLayout.setVisibility(lista ? View.GONE : View.VISIBLE);
            binding.dialogInputLayout.setVisibility(campo ? View.VISIBLE : View.GONE);
            binding.dialogInput.setText("");
            binding.dialogInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | (style == 3 ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
            binding.dialogListLayout.setVisibility(lista ? View.VISIBLE : View.GONE);
            String[] l = lista ? info.split("\n") : new String[0];
            // For style 5 the first line becomes the header: "Name\tPrice\nA\t10\nB\t20" gives the
            // columns Name and Price and two rows.
            int inicio = style == 5 && l.length > 0 ? 1 : 0;
            binding.dialogTablistRow.setVisibility(inicio == 1 ? View.VISIBLE : View.GONE);
            if (inicio == 1) colunas(l[0].split("\t"), binding.dialogField1, binding.dialogField2,
                    binding.dialogField3, binding.dialogField4);
            linhas = new String[l.length - inicio][];
            for (int i = inicio; i < l.length; i++) linhas[i - inicio] = l[i].split("\t");
            // The first row is preselected, so pressing button 1 without tapping sends item 0.
            escolhida = lista && linhas.length > 0 ? 0 : -1;
            binding.dialogListRecycler.getAdapter().notifyDataSetChanged();
            binding.dialogButton1.setText(button1);
            binding.dialogButton2.setText(button2);
            binding.dialogButton2Layout.setVisibility(button2 == null || button2.isEmpty() ? View.GONE : View.VISIBLE);
            binding.dialogLayout.setVisibility(View.VISIBLE);
            isShow = true;
        });
    }

    /** A resposta vai pro motor: botão (1 esquerdo, 0 direito), id, item da lista (-1 fora de lista) e texto. */
    public native void sendDialogResponse(int button, int dialogId, int listItem, byte[] input);

    public boolean naTela() {
        return binding.dialogLayout.getVisibility() == View.VISIBLE;
    }

    public void hideWithoutReset() {
        binding.dialogLayout.setVisibility(View.GONE);
    }

    public void responder(int botao) {
        // The text is read before the overlay hides; characters outside Latin-1 become '?'.
        byte[] texto = binding.dialogInput.getText().toString().getBytes(StandardCharsets.ISO_8859_1);
        hideWithoutReset();
        isShow = false;
        // Only the input styles 1 and 3 send their text; every other style sends an empty array.
        sendDialogResponse(botao, dialogId, escolhida, style == 1 || style == 3 ? texto : new byte[0]);
    }

    /**
     * Fills up to four fields: texts past the fourth are dropped, and fields with no text are
     * cleared and set to GONE, so two texts hide fields 3 and 4.
     */
    private static void colunas(String[] textos, TextView... campos) {
        for (int i = 0; i < campos.length; i++) {
            campos[i].setText(i < textos.length ? textos[i] : "");
            campos[i].setVisibility(i < textos.length ? View.VISIBLE : View.GONE);
        }
    }

    private final class Itens extends RecyclerView.Adapter<Itens.Item> {
        final class Item extends RecyclerView.ViewHolder {
            final LayoutDialogItemBinding item;

            Item(LayoutDialogItemBinding item) {
                super(item.getRoot());
                this.item = item;
            }
        }

        @NonNull
        @Override
        public Item onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Item(LayoutDialogItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Item holder, int position) {
            LayoutDialogItemBinding b = holder.item;
            colunas(linhas[position], b.dialogItemField1, b.dialogItemField2, b.dialogItemField3, b.dialogItemField4);
            // The chosen row is drawn fully opaque and the others at 0.4.
            b.dialogItemBg.setAlpha(position == escolhida ? 1f : 0.4f);
            b.dialogItem.setOnClickListener(v -> {
                int antes = escolhida;
                // The position is read at click time, not captured at bind time; rebinding both
                // the old and the new row keeps only one row highlighted.
                escolhida = holder.getBindingAdapterPosition();
                notifyItemChanged(antes);
                notifyItemChanged(escolhida);
            });
        }

        @Override
        public int getItemCount() {
            return linhas.length;
        }
    }
}
