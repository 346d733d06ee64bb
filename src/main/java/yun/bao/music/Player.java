package yun.bao.music;

/** The type of MusicListActivity's and StoryMusicListActivity's unused player field. */
public class Player {
}
