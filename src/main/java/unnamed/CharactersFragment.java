/*
 * Gives TabListFragment a row count, a row binder and a tap handler over the CharactersInfo it was
 * given. A row gets a circular picture from Picasso only when the preference is on and a cover URL
 * exists; otherwise it shows the launcher icon. A tap packs the character's fields into extras for
 * CharacterInformationActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrozo.app.home.CharacterInformationActivity;
import com.iridiumgames.animaze.R;
import com.squareup.picasso.Picasso;

/**
 * The Characters tab of the detail screen: name, Japanese name and (with LOAD_CHARACTER_IMAGE on)
 * the picture of each character; a tap opens the character's page.
 */
@SuppressLint("ValidFragment")
public class CharactersFragment extends TabListFragment {
    public CharactersInfo characters;

    public CharactersFragment(CharactersInfo characters) {
        this.characters = characters;
    }

    @Override
    public int getCount() {
        return characters.size();
    }

    @Override
    public void bindRow(View row, int position) {
        TitleInfo character = characters.get(position);
        ImageView cover = (ImageView) row.findViewById(R.id.cover_image);
        if (PreferenceStore.getBoolean(row.getContext(), "LOAD_CHARACTER_IMAGE") && character.getCoverUrl() != null) {
            // Picasso loads in the background and shows the loading drawable until then; a failed
            // download shows the launcher icon.
            Picasso.with(row.getContext())
                    .load(character.getCoverUrl())
                    .transform(new CircleTransform(row.getContext()))
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.launcher)
                    .into(cover);
        } else {
            // The else branch also gives a row its image when no download is made.
            cover.setImageResource(R.drawable.launcher);
        }
        setTexts(row, character.getFullName(), character.getJapaneseFullName());
    }

    @Override
    public void openRow(int position) {
        TitleInfo character = characters.get(position);
        Intent intent = new Intent(getActivity(), CharacterInformationActivity.class);
        Bundle extras = new Bundle();
        // The character's names travel under the ANIME_NAME keys.
        extras.putString("ANIME_NAME", character.getFullName());
        extras.putString("ANIME_JAPANESE_NAME", character.getJapaneseFullName());
        extras.putString("COVER_URL", character.getCoverUrl());
        // CHARACTER_ROLE carries the TitleInfo location, or an empty string, never null.
        extras.putString("CHARACTER_ROLE", character.getLocation() != null ? character.getLocation() : "");
        extras.putString("REMOTE_URL", character.getRemoteUrl());
        intent.putExtras(extras);
        startActivity(intent);
    }
}
