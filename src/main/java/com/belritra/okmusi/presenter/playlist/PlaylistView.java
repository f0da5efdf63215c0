/*
 * Callbacks a playlist screen implements; PlaylistPresenter.onDataResponse calls at most one of
 * them per response, chosen by its api path.
 */
package com.belritra.okmusi.presenter.playlist;

import com.brimevia.lib.presenter.base.KyoBaseView;

public interface PlaylistView<R> extends KyoBaseView{

    void onTokenResponse(R r);
    void onPlaylistResponse(R r);
    void onPlaylistAdd(R r);
    void onPlaylistUpdate(R r);
    void onPlaylistDelete(R r);
    void onPlaylistMusicDelete(R r);
    void onMultiPlaylistAdd(R r);
    void onPlaylistMusicResponse(R r);
    void onPlaylistMusicAdd(R r);
    void onMultiPlaylistMusicAdd(R r);
}
