package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrozo.app.home.CharacterInformationActivity;
import com.iridiumgames.animaze.R;
import com.squareup.picasso.Picasso;

/**
 * The Characters tab of the detail screen: name, Japanese name and (with LOAD_CHARACTER_IMAGE on)
 * the picture of each character; a tap opens the character's page.
 */
@SuppressLint("ValidFragment")
public class CharactersFragment extends Fragment {
    public CharactersInfo characters;

    public CharactersFragment(CharactersInfo characters) {
        this.characters = characters;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.anime_tab_list, container, false);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return characters.size();
            }

            @Override
            public TitleInfo getItem(int position) {
                return characters.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anime_tab_row, parent, false);
                }
                TitleInfo character = getItem(position);
                ImageView cover = (ImageView) view.findViewById(R.id.cover_image);
                if (PreferenceStore.getBoolean(parent.getContext(), "LOAD_CHARACTER_IMAGE") && character.getCoverUrl() != null) {
                    Picasso.with(parent.getContext())
                            .load(character.getCoverUrl())
                            .transform(new CircleTransform(parent.getContext()))
                            .placeholder(R.drawable.loading)
                            .error(R.drawable.launcher)
                            .into(cover);
                } else {
                    cover.setImageResource(R.drawable.launcher);
                }
                ((TextView) view.findViewById(R.id.anime_title)).setText(Html.fromHtml(character.getFullName()));
                ((TextView) view.findViewById(R.id.genere_text)).setText(Html.fromHtml(character.getJapaneseFullName()));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TitleInfo character = characters.get(position);
                Intent intent = new Intent(getActivity(), CharacterInformationActivity.class);
                Bundle extras = new Bundle();
                extras.putString("ANIME_NAME", character.getFullName());
                extras.putString("ANIME_JAPANESE_NAME", character.getJapaneseFullName());
                extras.putString("COVER_URL", character.getCoverUrl());
                extras.putString("CHARACTER_ROLE", character.getLocation() != null ? character.getLocation() : "");
                extras.putString("REMOTE_URL", character.getRemoteUrl());
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        return list;
    }
}
